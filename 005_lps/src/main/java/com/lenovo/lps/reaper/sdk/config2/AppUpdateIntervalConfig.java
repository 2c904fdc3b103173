/*
 * Holds the integer read from the "AppUpdateInterval" key, 360 by default and after reset, stored
 * exactly as given with no unit conversion.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public class AppUpdateIntervalConfig implements ConfigItem {

	private static final String tag = AppUpdateIntervalConfig.class
			.getSimpleName();
	private int interval = 360;

	@Override
	public void reset() {
		interval = 360;
	}

	@Override
	public void update(String configKey, String configValue) {
		try {
			// A non-integer value is logged and the earlier interval stays; unlike the session
			// interval, the value is not scaled by 1000.
			interval = Integer.parseInt(configValue);
			Logger2.info(tag, configKey + ":" + interval);
		} catch (NumberFormatException e) {
			Logger2.error(tag, "Wrong Value: " + configValue, e);
		}

	}

	@Override
	public boolean matches(String configKey) {
		return "AppUpdateInterval".equals(configKey);
	}

	public int getInterval() {
		return interval;
	}

}
