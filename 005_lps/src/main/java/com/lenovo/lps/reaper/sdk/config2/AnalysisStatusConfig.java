/*
 * Holds the "AnalysisSend" switch, which is off by default and after reset; getSendEnabled reports
 * it.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class AnalysisStatusConfig implements ConfigItem {

	private boolean sendEnabled = false;

	@Override
	public void reset() {
		this.sendEnabled = false;
	}

	@Override
	public void update(String key, String value) {
		try {
			// Only "true", in any case, enables sending; any other text, or null, disables it.
			sendEnabled = Boolean.parseBoolean(value);
		} catch (Exception e) {
			Logger2.error("AnalysisStatusConfig", "", e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "AnalysisSend".equals(key);
	}

	public boolean getSendEnabled() {
		return this.sendEnabled;
	}

}
