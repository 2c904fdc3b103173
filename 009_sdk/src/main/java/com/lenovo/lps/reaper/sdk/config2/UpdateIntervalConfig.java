/*
 * Holds the number of minutes between server configuration fetches, from the UpdateInterval tag.
 * update parses a decimal integer and keeps the previous value, logging an error, on failure;
 * reset restores 360.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * UpdateInterval 数据来源. <br/>
 * 服务器返回的UpdateInterval格式为：<br/>
 *“UpdateInterval”:360
 * 
 *
 */
class UpdateIntervalConfig implements ConfigItem {

    private static final String logTag = UpdateIntervalConfig.class.getSimpleName();

    /** 默认为6小时. */
    private int interval = 360;

    /** 允许的key. */
    private static final String allowedTags = "UpdateInterval";

	@Override
	public final void reset() {
		interval = 360;
	}

	@Override
	public final void update(String tag, String value) {
		try {
			interval = Integer.parseInt(value);
			Logger.debugTagged(logTag, tag + ":" + interval);
		} catch (NumberFormatException e) {
			Logger.errorTagged(logTag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public final boolean accepts(String tag) {
		return allowedTags.equals(tag);
	}

	/** 配置更新的间隔（分钟）.
	 * @return 返回从服务器获取配置的间隔
	 */
	public final int getInterval() {
		// isConfigUpdateDue compares whole elapsed minutes against this value with >=, so the
		// default 360 becomes due once six full hours have passed.
		return interval;
	}

}
