/*
 * Holds the "UpdateInterval" server setting, the minutes isServerConfigDue waits between server
 * config fetches; it is 360 by default and after each reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

/**
 * UpdateInterval
 */
public class UpdateIntervalConfig implements ConfigItem {
	private static final String TAG = UpdateIntervalConfig.class.getSimpleName();
	/**
	 * Default: 360 minutes
	 */
	private int updateInterval;

	public UpdateIntervalConfig() {
		onInit();
	}

	@Override
	public void reset() {
		onInit();
	}

	@Override
	public void update(String key, String value) {
		try {
			// Unparsable text is logged and the old value kept; zero or negative values make the
			// server config due on every check.
			updateInterval = Integer.parseInt(value);
			Logger2.info(TAG, key + ":" + updateInterval);
		} catch (NumberFormatException e) {
			Logger2.error(TAG, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "UpdateInterval".equals(key);
	}

	public int getUpdateInterval() {
		return updateInterval;
	}

	private void onInit() {
		updateInterval = 360;
	}
}
