/*
 * Holds one config value, read from the "AddSessionInterval" key and kept in milliseconds. update
 * reads the value as whole seconds and multiplies it by 1000; reset restores 30 seconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public class AddSessionIntervalConfig implements ConfigItem {

	private static final String tag = AddSessionIntervalConfig.class.getSimpleName();
	/**
	 * Milliseconds; the default is 30 * 1000 = 30000.
	 */
	private int interval = 30 * 1000;

	@Override
	public void reset() {
		interval = 30 * 1000;
	}

	@Override
	public void update(String configKey, String configValue) {
		try {
			// A value of "45" gives 45000; a non-integer value is only logged and leaves the
			// previous interval in place.
			interval = Integer.parseInt(configValue) * 1000;
			Logger2.info(tag, configKey + ":" + interval);
		} catch (NumberFormatException e) {
			Logger2.error(tag, "Wrong Value: " + configValue, e);
		}
	}

	@Override
	public boolean matches(String configKey) {
		return "AddSessionInterval".equals(configKey);
	}

	public int getInterval() {
		return interval;
	}

}
