package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * Logger of SDK.
 * 
 * @see android.util.Log
 */
public final class SdkLog {

	private SdkLog() {
	}

	/**
	 * Static and unsynchronized, so the switch applies to every caller in the process at once.
	 */
	private static boolean enabled = true;

	/**
	 * Set whether is enabled to log.
	 * 
	 * @param enabled
	 *            <code>false</code> to turn off log, <code>true</code> to turn
	 *            on log.
	 */
	public static void setEnabled(boolean enabled) {
		SdkLog.enabled = enabled;
	}

	/**
	 * Send a debug log message.
	 * 
	 * @param msg
	 *            message to log.
	 */
	public static void debug(String msg) {
		// Debug, info and warning output is dropped while disabled; only error ignores the switch.
		if (enabled) {
			Log.d("GameAnalyticsSDK", msg);
		}
	}

	/**
	 * Send a info log message.
	 * 
	 * @param msg
	 *            message to log.
	 */
	public static void info(String msg) {
		if (enabled) {
			Log.i("GameAnalyticsSDK", msg);
		}
	}

	/**
	 * Send a warning log message.
	 * 
	 * @param msg
	 *            message to log.
	 */
	public static void warning(String msg) {
		if (enabled) {
			Log.w("GameAnalyticsSDK", msg);
		}
	}

	/**
	 * Send a error log message. Always logged, even when logging is disabled.
	 * 
	 * @param msg
	 *            message to log.
	 */
	public static void error(String msg) {
		// Written even when logging is disabled, so failures stay visible.
		Log.e("GameAnalyticsSDK", msg);
	}
}
