/*
 * Holds the "AppUsageInterval" server setting, in hours, which ServerConfigStorage uses to decide
 * when app usage is tracked again; it starts at 12 and returns to 12 on each reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

class AppUsageIntervalConfig implements ConfigItem {

	private static final String TAG = AppUsageIntervalConfig.class.getSimpleName();

	private int appUsageInterval;

	public AppUsageIntervalConfig() {
		onInit();
	}

	@Override
	public void reset() {
		onInit();
	}

	@Override
	public void update(String key, String value) {
		try {
			// A non-numeric value is logged and the previous value stays, which is 12 right after
			// a reset.
			appUsageInterval = Integer.parseInt(value);
			Logger2.info(TAG, key + ":" + appUsageInterval);
		} catch (NumberFormatException e) {
			Logger2.error(TAG, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "AppUsageInterval".equals(key);
	}

	public int getAppUsageInterval() {
		return appUsageInterval;
	}

	private void onInit() {
		// 12 hours
		appUsageInterval = 12;
	}
}
