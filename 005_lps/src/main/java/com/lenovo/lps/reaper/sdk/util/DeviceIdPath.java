/*
 * Returns one of two fixed device-id paths on each call, chosen by the ConfigManager device check.
 */
package com.lenovo.lps.reaper.sdk.util;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

public final class DeviceIdPath
{
  public static String getDeviceIdPath()
  {
    if (ConfigManager.getInstance().isZukDevice())
      return "/.ZUKReaper/did";
    return "/.LenovoReaper/did";
  }
}
