/*
 * Holds the integer "SendType" server setting, which is -1 until a value arrives and again after
 * each reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

/**
 * Send type delivered in the server configuration.
 */
public final class SendTypeConfig implements ConfigItem {

	/** send -1 is default setting */
	private int sendType;
	
	public SendTypeConfig() {
		onInit();
	}
	
	@Override
	public void reset() {
		onInit();
	}
	
	private void onInit() {
		this.sendType = -1;
	}

	@Override
	public void update(String key, String value) {
		try {
			// Non-numeric text is logged and the previous value stays, so a bad value right after
			// a reset leaves -1.
			this.sendType = Integer.parseInt(value);
			Logger2.info("SendTypeConfig", key + ":" + value);
		} catch (Exception e) {
			Logger2.error("SendTypeConfig", e.getMessage(), e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "SendType".equals(key);
	}
	
	public int getSendType() {
		return this.sendType;
	}
}
