/*
 * Logs which SDK method is running, naming it by class, method and line.
 */
package com.lenovo.payplussdk.core;

import android.util.Log;

/**
 * Logs the calling method of the payment SDK under the SDK's tag.
 */
public final class Logger {
	private static final String TAG = "payplusSDK";

	public static void trace() {
		Log.d(TAG, caller());
	}

	public static void error() {
		Log.e(TAG, caller());
	}

	private static String caller() {
		// Frame 0 is caller() and frame 1 is trace or error, so frame 2 is the method that called
		// them.
		StackTraceElement e = new Throwable().getStackTrace()[2];
		return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
	}
}
