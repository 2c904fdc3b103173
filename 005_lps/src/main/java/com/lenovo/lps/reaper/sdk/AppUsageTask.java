/*
 * Background job that creates and initialises the tracker's shared usage collector on its first
 * run, then reports app usage through the application context.
 */
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.device.AppUsageStatistics;

final class AppUsageTask implements Runnable {
	final TrackerCore tracker;
	
	AppUsageTask(TrackerCore l) {
		this.tracker = l;
	}

	@Override
	public void run() {
		if(tracker.usageCollector == null) {
			tracker.usageCollector = new AppUsageStatistics();
			tracker.usageCollector.init();
		}
		tracker.usageCollector.reportAppUsage(tracker.appContext);
	}
}
