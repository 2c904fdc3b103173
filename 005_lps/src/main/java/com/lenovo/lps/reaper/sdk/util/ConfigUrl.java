/*
 * Computes the built-in config server URL once, at class load: empty when the sanitized
 * manufacturer text is empty, otherwise a fixed URL.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.os.Build;

public final class ConfigUrl {
	// 内置的配置服务器地址
	public static final String configUrl;

	static {
		configUrl = buildConfigUrl();
	}

	private static String buildConfigUrl() {
		String manufact = Utils.sanitizeText(Build.MANUFACTURER);
		if ("".equals(manufact)) {
			return "";
		}
		return "http://config.stats.example";
	}
}
