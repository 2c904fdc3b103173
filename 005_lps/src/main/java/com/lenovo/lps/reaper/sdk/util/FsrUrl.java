/*
 * Computes the built-in server URL once, at class load: empty when the sanitized manufacturer text
 * is empty, otherwise a fixed URL.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.os.Build;

public final class FsrUrl {
	// 内置的服务器地址
	public static final String fsrUrl;

	static {
		fsrUrl = buildFsrUrl();
	}

	private static String buildFsrUrl() {
		String manufact = Utils.sanitizeText(Build.MANUFACTURER);
		if ("".equals(manufact)) {
			return "";
		}
		return "http://stats.example";
	}
}
