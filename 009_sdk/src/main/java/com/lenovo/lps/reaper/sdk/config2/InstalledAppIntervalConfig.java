/*
 * Holds the number of hours between installed-app list collections, taken from the server tag
 * InstalledAppInterval. update parses a decimal integer and keeps the old value on failure, and
 * reset restores the default of 24.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * InstalledAppInterval 数据来源服务器返回的InstalledAppInterval.
 * 
 * 服务器返回的InstalledAppInterval格式为：<br/>
 * “InstalledAppInterval”:24
 *
 */
class InstalledAppIntervalConfig implements ConfigItem {

    private static final String logTag = InstalledAppIntervalConfig.class.getSimpleName();

    /** 默认为24小时. */
    private int interval = 24;

    /** 允许的key. */
    private static final String allowedTags = "InstalledAppInterval";

	@Override
	public final void reset() {
		interval = 24;
	}

	/**
	 * 获取设备app列表的间隔（小时）.
	 * 
	 * @return
	 *            返回间隔
	 */
	public final int getInterval() {
		return interval;
	}

	@Override
	public final void update(String tag, String value) {
		try {
			// ServerConfigStorage.isInstalledAppTimeout multiplies this by 3,600,000, so the
			// default 24 means a gap of 86,400,000 ms.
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

}
