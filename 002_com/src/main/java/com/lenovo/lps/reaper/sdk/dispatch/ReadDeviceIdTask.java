/*
 * Restores a previously assigned device id from two places, the system settings entry and a file
 * on external storage, and hands both values to ConfigManager to reconcile. Nothing happens unless
 * ConfigManager reports the needed permissions. Once past that check, the device-id step is marked
 * finished whether or not any id was found.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.Utils;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.DeviceIdPath;

import java.io.UnsupportedEncodingException;

public final class ReadDeviceIdTask implements Runnable {
    @Override
    public void run() {
        if (ConfigManager.getInstance().hasPermissions()) {
            restoreDeviceId();
        }
    }

    private boolean restoreDeviceId() {
        String deviceIdInSettings = readFromSettings();
        String deviceIdInSdCard = readFromSdCard();
        // Either source may be null, and resolveDeviceId is reached only when at least one of them
        // is non-null.
        if (deviceIdInSettings == null && deviceIdInSdCard == null) {
            ConfigManager.getInstance().markDeviceIdFinished();
            return false;
        } else {
            ConfigManager.getInstance().resolveDeviceId(deviceIdInSettings, deviceIdInSdCard);
            ConfigManager.getInstance().markDeviceIdFinished();
            return true;
        }
    }

    private String readFromSettings() {
        String deviceId = Settings.System.getString(ConfigManager.getInstance()
                .getContext().getContentResolver(), "ReaperAssignedDeviceId");
        Logger2.debug("ReadAssignedDeviceIdTask","read device id from system settings: " + deviceId);
        return deviceId;
    }

    private String readFromSdCard() {
        // Without storage permission, the card is treated as holding no id.
        if (!ConfigManager.getInstance().hasStoragePermission()) {
            Logger2.debug("ReadAssignedDeviceIdTask","have no external storage permission.");
            return null;
        }

        byte[] content = Utils.readSdFile(DeviceIdPath.getDeviceIdPath());
        if (content == null) {
            return null;
        }

        try {
            // The file bytes are decoded as UTF-8 with no trimming, so a trailing newline stays in
            // the id.
            String deviceId = new String(content, "UTF-8");
            Logger2.debug("ReadAssignedDeviceIdTask","read device id from sd card: " + deviceId);
            return deviceId;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
