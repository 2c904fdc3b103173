package com.lenovo.lps.reaper.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.task.TaskDispatcher;
import com.lenovo.lps.reaper.sdk.util.Logger;

final class NetworkChangeReceiver extends BroadcastReceiver
{
    private SdkContext tracker;

    NetworkChangeReceiver(SdkContext trackerProvider)
    {
        tracker = trackerProvider;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.infoTagged("AnalyticsTrackerBuilder", "network listener onReceive.");

        try
        {
            // Refresh the cached network state first, since the isNetworkAvailable checks below
            // read that cache.
            NetworkState.refresh(context);

            ConfigManager configManager = ConfigManager.getInstance();
            if (NetworkState.isNetworkAvailable())
            {
                // A device id request is queued only after the device id step has finished, no id
                // has been assigned yet and all permissions are held.
                if (configManager.isDeviceIdFinished())
                {
                    // set device id
                    if (configManager.getDeviceId() == null && configManager.hasPermissions())
                    {
                        TaskDispatcher.getInstance().dispatch(2,
                                tracker.deviceIdRequester.createRequestTask());
                    }
                }

                // flush cached events
                if (configManager.isAutoDispatchData())
                {
                    AnalyticsTracker.getInstance().dispatch();
                }
            }
        }
        catch (Exception ignore)
        {
            // Every failure is logged and swallowed so the broadcast never throws; a null message
            // is logged as an empty string.
            Log.e("AnalyticsTrackerBuilder", ignore.getMessage() == null ? "" : ignore.getMessage());
        }
    }
}
