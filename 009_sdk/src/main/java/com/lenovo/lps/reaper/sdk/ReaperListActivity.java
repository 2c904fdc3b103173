/*
 * ListActivity counterpart of the tracking base activity: resume and pause go to the tracker, and
 * the shared AppSessionManager records which instances exist and which is current.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.sysinfo.AppSessionManager;

public class ReaperListActivity extends ListActivity {
	
	private AppSessionManager lifecycleMonitor = AppSessionManager.getInstance();
	private AnalyticsTracker tracker = AnalyticsTracker.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is initialized once per run of activities, by whichever instance finds no
		// current activity recorded.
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
		// Resets the current activity only if it is this instance.
		if(this.equals(lifecycleMonitor.getCurrentActivity())) {
			lifecycleMonitor.setCurrentActivity((Activity) null);
		}
	}

}
