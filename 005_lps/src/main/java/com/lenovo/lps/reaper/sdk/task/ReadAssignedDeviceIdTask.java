/*
 * Looks for an assigned device id in system settings and in a file on external storage, and passes
 * both results to ConfigManager to resolve. Nothing is read without the registered permissions,
 * and the SD card is skipped without the storage permission.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.DeviceIdPath;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Utils;

import java.io.UnsupportedEncodingException;

/**
 * 读取指定的deviceId
 */
public final class ReadAssignedDeviceIdTask implements Runnable {
    @Override
    public void run() {
        //只有注册权限才能读取相关信息
        if (ConfigManager.getInstance().hasPermissions()) {
            saveAssignedDeviceId();
        }
    }

    /**
     * 从System.Settings和SD卡获取并保存指定的deviceid。
     *
     * @return 是否读取到指定的deviceid
     */
    private boolean saveAssignedDeviceId() {
        String deviceId = readFromSettings();
        String deviceIdFromSdCard = readFromSdCard();
        //未读取到指定deviceId
        if (deviceId == null && deviceIdFromSdCard == null) {
            ConfigManager.getInstance().markDeviceIdFinished();
            return false;
        }
        ConfigManager.getInstance().resolveDeviceId(deviceId, deviceIdFromSdCard);
        ConfigManager.getInstance().markDeviceIdFinished();
        return true;
    }

    /**
     * 从System.Settings读取指定deviceid。
     *
     * @return deviceid
     */
    private String readFromSettings() {
        String deviceId = Settings.System.getString(ConfigManager.getInstance().getContext().getContentResolver(),
                "ReaperAssignedDeviceId");
        Logger2.debug("ReadAssignedDeviceIdTask", "read device id from system settings: " + deviceId);
        return deviceId;
    }

    /**
     * 从SD卡读取指定deviceid。
     *
     * @return deviceid
     */
    private String readFromSdCard() {
        String deviceId = null;

        //判断是否有存储的权限
        if (!ConfigManager.getInstance().hasStoragePermission()) {
            Logger2.debug("ReadAssignedDeviceIdTask", "have no external storage permission.");
            return deviceId;
        }

        // A null result from the file read means no id came from the SD card.
        byte[] deviceIdBytes = Utils.readSdFile(DeviceIdPath.getDeviceIdPath());
        //尝试读取指定路径的文件
        if (deviceIdBytes == null) {
            deviceId = null;
        } else {
            try {
                // Every Java platform must support UTF-8, so the empty catch is not expected to
                // run. The bytes are decoded as they are, with no trimming of any trailing
                // newline.
                deviceId = new String(deviceIdBytes, "UTF-8");
                Logger2.debug("ReadAssignedDeviceIdTask", "read device id from sd card: " + deviceId);
            } catch (UnsupportedEncodingException e) {

            }
        }

        return deviceId;
    }
}
