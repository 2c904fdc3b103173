/*
 * Reacts to network broadcasts by refreshing NetworkState and, when online, doing two things:
 * queuing the holder's idle task if the assigned device id was read, no device id is set and
 * storage and settings can be written; and asking AnalyticsTracker to dispatch when auto-dispatch
 * is on and the deciding send type is 0.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.dispatch.TaskHandler;
import com.lenovo.lps.reaper.sdk.util.Logger2;

final class NetworkChangeReceiver extends BroadcastReceiver
{
  final PayManager holder;

  NetworkChangeReceiver(PayManager paramPayManager)
  {
    this.holder = paramPayManager;
  }

  public final void onReceive(Context context, Intent intent)
  {
    Logger2.info("AnalyticsTrackerBuilder", "network listener onReceive.");
    try
    {
      NetworkState.updateNetworkState(context);
      ConfigManager localConfigManager = ConfigManager.getInstance();
      if (NetworkState.isNetworkAvailable())
      {
        if ((localConfigManager.isAssignedDeviceIdRead()) && (localConfigManager.getDeviceId() == null) && (localConfigManager.canWriteStorageAndSettings()))
          TaskHandler.getInstance().submit(2, holder.taskFactory.getIdleTask());
        int send1Type = ConfigManager.getInstance().getSendType();
        int send2Type = com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getSendType();
        boolean autoDispatch = localConfigManager.isAutoDispatchData();
        // The second configuration's send type decides unless it is -1, when the first one does;
        // example: -1 with 0 dispatches, while 1 does not whatever the first holds.
        if ((autoDispatch) && ((send2Type == 0) || ((send2Type == -1) && (send1Type == 0))))
          AnalyticsTracker.getInstance().dispatch();
      }
    }
    catch (Exception e)
    {
      // Exceptions from the state or configuration calls are only logged, so onReceive returns
      // normally.
      Logger2.error("AnalyticsTrackerBuilder", e.getMessage());
    }
  }
}
