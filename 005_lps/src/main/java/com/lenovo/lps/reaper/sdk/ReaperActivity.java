/*
 * An Activity base class that reports its own lifecycle. The first instance created while no
 * current activity is set initializes the tracker and becomes current. Every instance is
 * registered with AppSessionManager, and resume and pause are tracked under the subclass name. On
 * destroy the instance is unregistered and releases the current slot if it holds it.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.device.AppSessionManager;

public class ReaperActivity extends Activity {
	private AppSessionManager activityTracker = AppSessionManager.getInstance();
	private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (activityTracker.getCurrentActivity() == null) {
			analytics.initialize(this);
			activityTracker.setCurrentActivity(this);
		}
		activityTracker.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		analytics.trackResume(this);
	}

	@Override
	protected void onPause() {
		// Tracked before super.onPause so the page leave is recorded while the activity is still
		// in its resumed state.
		analytics.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		activityTracker.removeActivity(this);
		if (this.equals(activityTracker.getCurrentActivity())) {
			activityTracker.setCurrentActivity(null);
		}
		super.onDestroy();
	}
}
