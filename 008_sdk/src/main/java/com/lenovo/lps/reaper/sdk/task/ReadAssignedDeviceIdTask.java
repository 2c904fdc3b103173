/*
 * Reads the assigned device id from the system setting and, when storage permission is held, from
 * the external storage file, then hands both values to AppInfo.resolveDeviceId. When neither
 * source has an id, the network is available and sync is allowed, it schedules a DeviceIdSyncTask.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.config.AppInfo;
import com.lenovo.lps.reaper.sdk.util.FileStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.NetworkUtil;

public final class ReadAssignedDeviceIdTask implements Runnable {
    public final void run() {
        boolean found;
        String storedId;
        String settingsId = Settings.System.getString(AppInfo.getInstance().getContext().getContentResolver(), "ReaperAssignedDeviceId");
        Logger.debug("ReadAssignedDeviceIdTask", "read device id from system settings: " + settingsId);
        // Without storage permission the file is not read and counts as absent.
        if (!AppInfo.getInstance().hasStoragePermission()) {
            Logger.debug("ReadAssignedDeviceIdTask", "have no external storage permission.");
            storedId = null;
        } else {
            byte[] bytes = FileStorage.readFile("/LenovoReaper/did");
            // A null result from readFile counts as no stored id.
            if (bytes == null) {
                storedId = null;
            } else {
                // Decodes the bytes with the platform default charset.
                storedId = new String(bytes);
                Logger.debug("ReadAssignedDeviceIdTask", "read device id from sd card: " + storedId);
            }
        }
        // resolveDeviceId is called when at least one source has a value.
        if (settingsId == null && storedId == null) {
            found = false;
        } else {
            AppInfo.getInstance().resolveDeviceId(settingsId, storedId);
            found = true;
        }
        // Ends the run when an id was found or when there is no network to sync over.
        if (found || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        // no id stored locally: schedule a sync with the server
        if (AppInfo.getInstance().isDeviceIdSyncAllowed()) {
            TaskDispatcher.getInstance().schedule(2, new DeviceIdSyncTask());
        }
    }
}
