/*
 * Holds a one-element array with a single base URL, which DefaultServerHosts re-exports.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class ServerHosts
{
  public static final String[] addresses = { "http://203.0.113.1" };
}
