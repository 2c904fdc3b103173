/*
 * Static logging helpers that forward to android.util.Log.
 */
package com.veltefen.messagesdk.utils;

import android.util.Log;

/** Logs d and w only while TEST is set; e always. */
public class LogUtil {
	/**
	 * Public and non-final, so any caller can switch d and w output on at run time.
	 */
	public static boolean TEST = false;

	public static void d(String tag, String msg) {
		if (TEST) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (TEST) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
