/*
 * Broadcast receiver for network changes. It refreshes the cached network state and does nothing
 * more while the network is down. When the network is up, it may queue a device-id request and
 * trigger a dispatch of stored events. The device-id request is queued only when the id lookup has
 * finished without an id and permissions are held. Any exception is logged and swallowed, so a
 * failure never escapes onReceive.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;
import com.lenovo.lps.reaper.sdk.util.Logger2;

final class NetworkReceiver extends BroadcastReceiver {
	final SdkContext sdkContext;

	NetworkReceiver(SdkContext l) {
		this.sdkContext = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger2.debug("AnalyticsTrackerBuilder",
				"network listener onReceive.");
		try {
			NetworkState.refresh(context);
			ConfigManager config = ConfigManager.getInstance();

			if (NetworkState.isNetworkAvailable()) {
				// no deviceId, try to get it asynchronously
				if (config.isDeviceIdFinished()
						&& config.getDeviceId() == null
						&& config.hasPermissions()) {
					TaskHandler.getInstance().submit(2,
							sdkContext.deviceIdRequester.createRequestTask());
				}
				int configtype = ConfigManager.getInstance()
						.getSendType();
				int sertype = ServerConfigStorage.getInstance()
						.getSendType();
				// Because && binds tighter than ||, this reads as: server type 0, or server type
				// -1 with local type 0. For example, server -1 with local 0 dispatches, and server
				// 1 does not.
				if (config.isAutoDispatchData()
						&& (sertype == 0 || sertype == -1
								&& configtype == 0)) {
					AnalyticsTracker.getInstance().dispatch();
				}
			}
		} catch (Exception e) {
			Logger2.error("AnalyticsTrackerBuilder", e.getMessage());
		}
	}
}
