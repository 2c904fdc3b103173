/*
 * The ListActivity form of the same lifecycle reporting. The first instance created while no
 * current activity is set initializes the tracker and becomes current. Every instance registers
 * with AppSessionManager and tracks resume and pause under its subclass name. One difference: on
 * destroy, super.onDestroy runs before the activity is unregistered and the current slot is
 * cleared.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.ListActivity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.device.AppSessionManager;

public class ReaperListActivity extends ListActivity {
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
		analytics.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityTracker.removeActivity(this);
		if (this.equals(activityTracker.getCurrentActivity())) {
			activityTracker.setCurrentActivity(null);
		}
	}
}
