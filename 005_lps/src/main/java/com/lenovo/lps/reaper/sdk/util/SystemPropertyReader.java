package com.lenovo.lps.reaper.sdk.util;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which apps reach only by reflection.
 */
public final class SystemPropertyReader {

	private SystemPropertyReader() {
	}

	public static String getProperty(String key, String defaultValue) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
