package com.lenovo.lps.reaper.sdk.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class VersionInfo
{
  private static boolean debug = false;
  private static String internalVersion = null;

  public static void setDebug(boolean paramBoolean)
  {
    debug = paramBoolean;
  }

  public static boolean getDebug()
  {
    return debug;
  }

  public static String getInternalVersion()
  {
    if (TextUtils.isEmpty(internalVersion))
      internalVersion = SystemPropertyReader.getProperty("ro.product.sw.internal.version", null);
    if (TextUtils.isEmpty(internalVersion))
      internalVersion = readVersionFromConf("internal_framework");
    if (TextUtils.isEmpty(internalVersion))
      internalVersion = SystemPropertyReader.getProperty("ro.build.display.id", "none");
    return internalVersion;
  }

  public static String getDisplayVersion()
  {
    return SystemPropertyReader.getProperty("ro.build.display.id", "none");
  }

  private static String readVersionFromConf(String paramString)
  {
    String str1 = "/etc/version.conf";
    try
    {
      BufferedReader localBufferedReader = new BufferedReader(new FileReader(str1), 1024);
      String str2 = "";
      try
      {
        while (true)
        {
          if ((str2 = localBufferedReader.readLine()) == null)
            break;
          if (str2.indexOf(paramString) == -1)
            continue;
          str2 = str2.substring(1 + str2.indexOf(','), str2.length());
          return str2;
        }
        return null;
      }
      finally
      {
        localBufferedReader.close();
      }
    }
    catch (IOException localIOException)
    {
    }
    return "Unavailable";
  }
}
