/*
 * Decides whether a periodic task is due by comparing the time stored in ConfigManager against its
 * task interval. Calling reset stores the current time and restarts the wait.
 */
package com.lenovo.lps.reaper.sdk.analytics;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

public final class ReportScheduler {
	private static ReportScheduler INSTANCE = new ReportScheduler();
	public static ReportScheduler getInstance() {return INSTANCE;}
	
	private ReportScheduler() {
		settings = ConfigManager.getInstance();
	}
	
	public synchronized void reset() {
		settings.markTaskTime();
	}
	
	public synchronized boolean isDue() {
		return System.currentTimeMillis() - settings.getTaskTime() >= settings.getTaskInterval();
	}
	
	private ConfigManager settings;
}
