/*
 * Holds the config server URL from the "ConfigServerUrl" key; it defaults to ConfigUrl.configUrl
 * and reset restores that.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.ConfigUrl;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class ConServerUrlConfig implements ConfigItem {

	private String url = ConfigUrl.configUrl;

	@Override
	public void reset() {
		url = ConfigUrl.configUrl;
	}

	@Override
	public void update(String key, String value) {
		try {
			// The value is stored as given, with no check, so a null value makes getUrl return
			// null.
			url = value;
		} catch (Exception e) {
			Logger2.error("ConServerUrlConfig", "", e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "ConfigServerUrl".equals(key);
	}

	public String getUrl() {
		return url;
	}

}
