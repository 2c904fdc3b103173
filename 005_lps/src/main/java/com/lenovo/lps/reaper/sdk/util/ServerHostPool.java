/*
 * Holds four base URLs as a public static array whose elements any caller can overwrite.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class ServerHostPool
{
  public static final String[] addresses = { "http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4", "http://203.0.113.5" };
}
