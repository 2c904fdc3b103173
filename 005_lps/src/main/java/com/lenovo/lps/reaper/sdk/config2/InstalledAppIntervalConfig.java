/*
 * Holds the "InstalledAppInterval" server setting, in hours, which ServerConfigStorage uses to
 * decide when installed apps are tracked again; it is 24 by default and after each reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

class InstalledAppIntervalConfig implements ConfigItem {

	private static final String TAG = InstalledAppIntervalConfig.class.getSimpleName();

	private int installedAppInterval;

	public InstalledAppIntervalConfig() {
		onInit();
	}

	@Override
	public void reset() {
		onInit();
	}

	@Override
	public void update(String key, String value) {
		try {
			// A non-numeric value is logged and the previous value stays, which is 24 right after
			// a reset.
			installedAppInterval = Integer.parseInt(value);
			Logger2.info(TAG, key + ":" + installedAppInterval);
		} catch (NumberFormatException e) {
			Logger2.error(TAG, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "InstalledAppInterval".equals(key);
	}

	public int getInstalledAppInterval() {
		return installedAppInterval;
	}

	private void onInit() {
		// 24 hours
		installedAppInterval = 24;
	}
}
