package com.lenovo.lps.reaper.sdk.task;

import android.provider.Settings;

import java.io.UnsupportedEncodingException;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.CommonUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * Reads an assigned device id from system settings and hands it to ConfigManager.
 */
public final class ReadAssignedDeviceIdTask
  implements Runnable
{
  // Only logs the id found on the sd card; always returns null
  private static String readSdCardDeviceId()
  {
    boolean bool1 = ConfigManager.getInstance().hasStoragePermission();
    if (!bool1)
    {
      String str1 = "ReadAssignedDeviceIdTask";
      String str2 = "have no external storage permission.";
      Logger.infoTagged(str1, str2);
      return null;
    }
    byte[] arrayOfByte = CommonUtils.readSdCardFile("/LenovoReaper/did");
    if (arrayOfByte == null) {
      return null;
    }
    try
    {
      String str4 = "UTF-8";
      String str5 = new String(arrayOfByte, str4);
      String str6 = "ReadAssignedDeviceIdTask";
      String str7 = "read device id from sd card: " + str5;
      Logger.infoTagged(str6, str7);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
    return null;
  }
  
  public final void run()
  {
    // Without all permissions nothing is read, and the device id is never marked finished.
    boolean bool1 = ConfigManager.getInstance().hasAllPermissions();
    if (bool1)
    {
      String str1 = Settings.System.getString(ConfigManager.getInstance().getContext().getContentResolver(), "ReaperAssignedDeviceId");
      String str2 = "ReadAssignedDeviceIdTask";
      String str3 = "read device id from system settings: " + str1;
      Logger.infoTagged(str2, str3);
      String str4 = str1;
      readSdCardDeviceId();
      // Marked finished in both branches, so a missing setting does not block waiters.
      if (str4 == null)
      {
        ConfigManager.getInstance().markDeviceIdFinished();
      }
      else
      {
        ConfigManager.getInstance().setDeviceId(str4, null);
        ConfigManager.getInstance().markDeviceIdFinished();
      }
    }
  }
}
