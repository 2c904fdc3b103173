/*
 * Base Activity that reports its own lifecycle to the tracker. If no current activity is
 * registered, onCreate initializes AnalyticsTracker and makes this activity current; every
 * instance is added to ReaperAppManager. Resume and pause are tracked by class name. onDestroy
 * removes the activity and clears the current slot when it held this one, so the next created
 * activity initializes again.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.device.ReaperAppManager;

public class ReaperActivity extends Activity {
    private ReaperAppManager trackerStatus;
    private AnalyticsTracker analyticsTracker;

    public ReaperActivity() {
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
        // Tracked before super.onPause so that the pause is reported first.
        analyticsTracker.trackPause(this);
        super.onPause();
    }

    protected void onDestroy() {
        trackerStatus.removeActivity(this);
        if (this.equals(trackerStatus.getCurrentActivity())) {
            trackerStatus.setCurrentActivity((Activity) null);
        }
    	super.onDestroy();
    }
}
