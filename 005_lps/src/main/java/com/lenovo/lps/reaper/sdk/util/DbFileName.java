/*
 * Picks one of two fixed database file names on each call, based on the device check in
 * ConfigManager.
 */
package com.lenovo.lps.reaper.sdk.util;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

public final class DbFileName
{
  public static String getDbFileName()
  {
    if (ConfigManager.getInstance().isZukDevice())
      return "shenqi_reaper.db";
    return "lenovo_reaper.db";
  }
}
