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
    if (!ConfigManager.getInstance().hasStoragePermission())
    {
      Logger.infoTagged("ReadAssignedDeviceIdTask", "have no external storage permission.");
      return null;
    }
    byte[] arrayOfByte = CommonUtils.readSdCardFile("/LenovoReaper/did");
    if (arrayOfByte == null) {
      return null;
    }
    try
    {
      String str5 = new String(arrayOfByte, "UTF-8");
      Logger.infoTagged("ReadAssignedDeviceIdTask", "read device id from sd card: " + str5);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
    return null;
  }
  
  public final void run()
  {
    // Without all permissions nothing is read, and the device id is never marked finished.
    if (ConfigManager.getInstance().hasAllPermissions())
    {
      String str1 = Settings.System.getString(ConfigManager.getInstance().getContext().getContentResolver(), "ReaperAssignedDeviceId");
      Logger.infoTagged("ReadAssignedDeviceIdTask", "read device id from system settings: " + str1);
      readSdCardDeviceId();
      // Marked finished in both branches, so a missing setting does not block waiters.
      if (str1 == null)
      {
        ConfigManager.getInstance().markDeviceIdFinished();
      }
      else
      {
        ConfigManager.getInstance().setDeviceId(str1, null);
        ConfigManager.getInstance().markDeviceIdFinished();
      }
    }
  }
}
