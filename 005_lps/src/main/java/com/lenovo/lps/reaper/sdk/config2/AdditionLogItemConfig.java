/*
 * Holds an on/off switch read from the "AdditionLogItemConfig" key; it is true by default and
 * again after reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public class AdditionLogItemConfig implements ConfigItem {

	private static final String tag = AdditionLogItemConfig.class
			.getSimpleName();
	private boolean enabled = true;

	@Override
	public void reset() {
		enabled = true;
	}

	@Override
	public void update(String configKey, String configValue) {
		try {
			// Boolean.parseBoolean never throws: any text other than "true" in any case, null
			// included, gives false, so an unexpected value turns the switch off rather than
			// keeping it.
			enabled = Boolean.parseBoolean(configValue);
			Logger2.info(tag, configKey + ":" + configValue);
		} catch (Exception e) {
			Logger2.error(tag, e.getMessage(), e);
		}

	}

	@Override
	public boolean matches(String configKey) {
		return "AdditionLogItemConfig".equals(configKey);
	}

	public boolean getEnabled() {
		return enabled;
	}

}
