/*
 * Handles a network-change broadcast: it refreshes NetworkUtils, and only while connected it may
 * send a message built by the builder's request factory and flush pending data. Each step is gated
 * by ReaperConfig flags.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lps.reaper.sdk.a.ReaperConfig;
import com.lenovo.lps.reaper.sdk.e.MessageDispatcher;
import com.lenovo.lps.reaper.sdk.f.NetworkUtils;
import com.lenovo.lps.reaper.sdk.f.SdkLogger;

final class NetworkChangeReceiver extends BroadcastReceiver {
    private AnalyticsTrackerBuilder builder;
    
    NetworkChangeReceiver(AnalyticsTrackerBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLogger.debug("AnalyticsTrackerBuilder", "network listener onReceive.");
        // Runs before isConnected, which takes no context and so relies on the state refreshed
        // here.
        NetworkUtils.refresh(context);
        ReaperConfig cnf = ReaperConfig.getInstance();
        if (NetworkUtils.isConnected()) {
            // The request goes out only when no user id is set yet and both sync and the LenovoId
            // flag are enabled.
            if (cnf.isSyncEnabled() && cnf.getUserId() == null
                    && cnf.isLenovoIdEnabled()) {
                MessageDispatcher.getInstance().sendMessage(2,
                                builder.requestFactory.create());
            }
            if (cnf.isDispatchEnabled()) {
                // Goes through the public tracker, so an exception in dispatch is logged there
                // instead of escaping onReceive.
                AnalyticsTracker.getInstance().dispatch();
            }
        }
    }

}
