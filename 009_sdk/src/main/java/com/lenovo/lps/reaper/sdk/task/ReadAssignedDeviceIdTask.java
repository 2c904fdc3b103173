/*
 * When all permissions are held, reads an assigned device id from system settings, stores it in
 * ConfigManager if present, and marks the device id lookup finished. The sd card file is read only
 * so that its content can be logged.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.provider.Settings;

import java.io.UnsupportedEncodingException;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.CommonUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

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
    byte[] data = CommonUtils.readSdCardFile("/LenovoReaper/did");
    if (data == null) {
      return null;
    }
    try
    {
      String deviceId = new String(data, "UTF-8");
      Logger.infoTagged("ReadAssignedDeviceIdTask", "read device id from sd card: " + deviceId);
    }
    catch (UnsupportedEncodingException e) {}
    return null;
  }
  
  public final void run()
  {
    // Without all permissions nothing is read and markDeviceIdFinished is never called.
    if (ConfigManager.getInstance().hasAllPermissions())
    {
      String deviceId = Settings.System.getString(ConfigManager.getInstance().getContext().getContentResolver(), "ReaperAssignedDeviceId");
      Logger.infoTagged("ReadAssignedDeviceIdTask", "read device id from system settings: " + deviceId);
      readSdCardDeviceId();
      if (deviceId == null)
      {
        // Finished is marked even when no id exists, so the lookup completes either way.
        ConfigManager.getInstance().markDeviceIdFinished();
      }
      else
      {
        ConfigManager.getInstance().setDeviceId(deviceId, null);
        ConfigManager.getInstance().markDeviceIdFinished();
      }
    }
  }
}
