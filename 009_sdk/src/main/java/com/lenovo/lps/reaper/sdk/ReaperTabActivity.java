/*
 * TabActivity counterpart: reports resume and pause to the tracker under the runtime subclass's
 * simple name and registers each instance with the shared AppSessionManager.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.sysinfo.AppSessionManager;

public class ReaperTabActivity extends TabActivity {
	
	private AppSessionManager lifecycleMonitor = AppSessionManager.getInstance();
	private AnalyticsTracker tracker = AnalyticsTracker.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No current activity means none has started the tracker yet, so this instance initializes
		// it and becomes current.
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
		// Leaving the current slot empty lets the next created activity initialize the tracker
		// again.
		if(this.equals(lifecycleMonitor.getCurrentActivity())) {
			lifecycleMonitor.setCurrentActivity((Activity) null);
		}
	}

}
