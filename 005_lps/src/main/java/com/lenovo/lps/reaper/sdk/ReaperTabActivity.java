/*
 * Tab activity base class that ties its lifecycle to the tracker. The first instance created while
 * no activity is current initializes the tracker and becomes current. Every instance registers
 * itself, and resume and pause are tracked. Destroy unregisters the activity and clears the
 * current slot if it held this one.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.TabActivity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.device.AppSessionManager;

/**
 * 继承该类的TabActivity,将会自动发送reaper的统计信息
 * 
 * 无需在页面统计场景注册
 */
public class ReaperTabActivity extends TabActivity {
	final private AppSessionManager registry = AppSessionManager.getInstance();
	final private AnalyticsTracker tracker = AnalyticsTracker.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (registry.getCurrentActivity() == null) {
			tracker.initialize(this);
			registry.setCurrentActivity(this);
		}
		registry.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		// Pause is recorded before super.onPause runs, and resume only after super.onResume.
		tracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		registry.removeActivity(this);
		if (this.equals(registry.getCurrentActivity()))
			registry.setCurrentActivity(null);
	}
}
