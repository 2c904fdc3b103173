/*
 * Same lifecycle hooks as ReaperActivity, applied to a TabActivity. The first activity created
 * while none is current initializes the tracker and becomes current, and each resume and pause is
 * reported by class name. onDestroy here calls super first, then removes the activity and clears
 * the current slot if it held this one.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.device.ReaperAppManager;

public class ReaperTabActivity extends TabActivity {
    private ReaperAppManager trackerStatus;
    private AnalyticsTracker analyticsTracker;

    public ReaperTabActivity() {
        trackerStatus = ReaperAppManager.getInstance();
        analyticsTracker = AnalyticsTracker.getInstance();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (trackerStatus.getCurrentActivity() == null) {
            analyticsTracker.initialize(this);
            trackerStatus.setCurrentActivity(this);
        }

        trackerStatus.addActivity(this);
    }

    protected void onResume() {
        super.onResume();
        analyticsTracker.trackResume(this);
    }

    protected void onPause() {
        analyticsTracker.trackPause(this);
        super.onPause();
    }

    protected void onDestroy(){
        super.onDestroy();
        trackerStatus.removeActivity(this);
        if (this.equals(trackerStatus.getCurrentActivity())) {
            trackerStatus.setCurrentActivity((Activity) null);
        }
    }
}
