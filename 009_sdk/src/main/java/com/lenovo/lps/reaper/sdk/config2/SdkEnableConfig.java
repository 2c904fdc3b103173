/*
 * Holds the on/off switch for the SDK from the server tag SDKEnable. It starts enabled, reset
 * turns it back on, and update replaces it from the text value.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * SDKEnable 数据来源 <br/>
 * 服务器返回的SDKEnable格式为：<br/>
 * "SDKEnable": true or false
 * 
 * 
 */
class SdkEnableConfig implements ConfigItem {

	private static final String logTag = SdkEnableConfig.class.getSimpleName();

	/** 允许的key. */
	private static final String allowedTags = "SDKEnable";

	/** SDK是否开启. */
	private boolean enabled = true;
	
	@Override
	public final void reset() {
		enabled = true;
	}

	@Override
	public final void update(String tag, String value) {
		try {
			// Boolean.parseBoolean gives true only for a case-insensitive "true"; any other text,
			// such as "yes" or "1", turns the SDK off.
			enabled = Boolean.parseBoolean(value);
			Logger.debugTagged(logTag, tag + ":" + enabled);
		} catch (Exception e) {
			Logger.errorTagged(logTag, e.getMessage(), e);
		}
	}

	@Override
	public final boolean matches(String tag) {
		// 要求传入的tag与允许的tag相同
		return allowedTags.equals(tag);
	}

	/**
	 * SDK服务开关，默认为开启<br/>
	 * true-表示开启，false-表示关闭。
	 * 
	 * @return boolean
	 */
	public final boolean isEnabled() {
		return enabled;
	}

}
