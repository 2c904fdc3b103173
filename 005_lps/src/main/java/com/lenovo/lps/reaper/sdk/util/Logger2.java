package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * Tagged log of the SDK's internals. Errors always go out; the rest only in test mode
 * ("lenovo:isTestMode") or when Logger's debug output is on.
 */
public final class Logger2 {

	private static boolean testMode = false;

	private Logger2() {
	}

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static boolean isEnabled() {
		return testMode || Logger.isDebugEnabled();
	}

	public static boolean isDebugEnabled() {
		return isEnabled();
	}

	public static void debug(String tag, String msg) {
		if (isEnabled()) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (isEnabled()) {
			Log.i(tag, msg);
		}
	}

	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (isEnabled()) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void exception(String tag, String msg, Throwable t) {
		error(tag, msg, t);
	}

	public static void logError(String tag, String msg, Throwable t) {
		error(tag, msg, t);
	}

	public static void logException(String tag, String msg, Throwable t) {
		error(tag, msg, t);
	}

	public static void w(String tag, String msg, Throwable t) {
		if (isEnabled()) {
			Log.w(tag, msg, t);
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}
}
