/*
 * Holds the number of hours between app-usage collections, taken from the server tag
 * AppUsageInterval. accepts matches only that exact tag, update parses the value as a decimal
 * integer, and reset restores the default of 12.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * 
 * AppUsageInterval 数据来源 <br/>
 * 服务器返回的AppUsageInterval格式为：<br/>
 * "AppUsageInterval":12
 *         
 *
 */
class AppUsageIntervalConfig implements ConfigItem {

    private static final String logTag = AppUsageIntervalConfig.class.getSimpleName();

    /** 默认为12小时. */
    private int interval = 12;

    /** 允许的key. */
    private static final String allowedTags = "AppUsageInterval";

	@Override
	public final void reset() {
		interval = 12;
	}

	@Override
	public final void update(String tag, String value) {
		try {
			// A value that is not a number, such as "12h", throws before the assignment, so the
			// previous interval stays and only an error is logged.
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

	/** 获取收集应用使用情况的间隔（小时）.
	 * @return Interval
     */
	public final int getInterval() {
		return interval;
	}

}
