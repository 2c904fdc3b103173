/*
 * Base Activity that reports resume and pause to the tracker and keeps the shared
 * AppSessionManager's activity list and current activity in step with its lifecycle.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.sysinfo.AppSessionManager;

public class ReaperActivity extends Activity {

	private AppSessionManager lifecycleMonitor = AppSessionManager.getInstance();
	private AnalyticsTracker tracker = AnalyticsTracker.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first activity created while none is current initializes the tracker and
		// becomes current.
		if(lifecycleMonitor.getCurrentActivity() == null) {
			tracker.initialize(this);
			lifecycleMonitor.setCurrentActivity(this);
		}
		lifecycleMonitor.addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		tracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleMonitor.removeActivity(this);
		// Clearing only when this instance is current lets the next created activity initialize
		// the tracker again.
		if(this.equals(lifecycleMonitor.getCurrentActivity())) {
			lifecycleMonitor.setCurrentActivity((Activity) null);
		}
	}

}
