/*
 * Exposes the same four-address array object as ServerHostPool under a second class name.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class ServerHostList
{
  public static final String[] addresses = ServerHostPool.addresses;
}
