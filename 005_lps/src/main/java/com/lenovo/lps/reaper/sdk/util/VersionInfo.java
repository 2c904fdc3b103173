/*
 * Holds a static debug flag and reads firmware version strings from system properties and a
 * version config file, caching the internal version after the first non-empty lookup.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class VersionInfo
{
  private static boolean debug = false;
  /**
   * The cache for getInternalVersion; once it holds a non-empty value, later calls return it
   * without any lookup.
   */
  private static String internalVersion = null;

  public static void setDebug(boolean enabled)
  {
    debug = enabled;
  }

  public static boolean getDebug()
  {
    return debug;
  }

  /**
   * Tries three sources in order and stops at the first non-empty result: the internal version
   * property, then the config file, then the display id.
   */
  public static String getInternalVersion()
  {
    if (TextUtils.isEmpty(internalVersion))
      internalVersion = SystemPropertyReader.getProperty("ro.product.sw.internal.version", null);
    if (TextUtils.isEmpty(internalVersion))
      internalVersion = readVersionFromConf("internal_framework");
    // readVersionFromConf returns "Unavailable" when the file cannot be read, which is not empty,
    // so this fallback is skipped in that case.
    if (TextUtils.isEmpty(internalVersion))
      internalVersion = SystemPropertyReader.getProperty("ro.build.display.id", "none");
    return internalVersion;
  }

  public static String getDisplayVersion()
  {
    // Not cached, so the property is read on every call.
    return SystemPropertyReader.getProperty("ro.build.display.id", "none");
  }

  /**
   * Returns the text after the first comma of the first line containing key anywhere:
   * "internal_framework,ABC" gives "ABC", and a line without a comma is returned whole; null means
   * no line matched.
   */
  private static String readVersionFromConf(String key)
  {
    String path = "/etc/version.conf";
    try
    {
      BufferedReader reader = new BufferedReader(new FileReader(path), 1024);
      String line = "";
      try
      {
        while (true)
        {
          if ((line = reader.readLine()) == null)
            break;
          if (line.indexOf(key) == -1)
            continue;
          line = line.substring(1 + line.indexOf(','), line.length());
          return line;
        }
        return null;
      }
      finally
      {
        // The reader is closed even when the method returns from inside the loop.
        reader.close();
      }
    }
    catch (IOException e)
    {
    }
    return "Unavailable";
  }
}
