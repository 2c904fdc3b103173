/*
 * Static wrapper over android.util.Log that adds an "AS." tag prefix and a level floor. Every line
 * starts with an elapsed-time stamp and the calling thread's id, and a stack trace is appended
 * when a Throwable is given.
 */
package com.lenovo.game.sdk.internal;

import android.util.Log;

final public class SdkLogger {

	private static String tagPrefix = "AS.";

	private static String buildTag(String category) {
		return tagPrefix + category;
	}

	/**
	 * DEBUG is the floor, so VERBOSE calls are dropped before any formatting.
	 */
	private static int minLevel = Log.DEBUG;

	public static String stackTraceOf(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	public static void log(int level, String category, String msg) {
		log(level, category, msg, null);
	}

	public static void log(int level, String category, String msg, Throwable tr) {
		// ignore when level less than minLevel
		if (level < minLevel) {
			return;
		}

		// build tag
		String tag = buildTag(category);
		// The tag is trimmed to 23 characters to stay within Android's tag limit. For example,
		// "AS.ASSERTION-FAILED" is 19 characters and passes unchanged.
		if (tag.length() > 23) {
			tag = tag.substring(0, 23);
		}

		// whether tr is null
		if (tr == null) {
			Log.println(level, tag, String.format("%s[%d] %s",
					elapsedTimestamp(), Thread.currentThread().getId(), msg));
		} else {
			Log.println(
					level,
					tag,
					String.format("%s[%d] %s - %s", elapsedTimestamp(), Thread
							.currentThread().getId(), msg, stackTraceOf(tr)));
		}
	}

	/**
	 * Nothing in this class assigns startTime, so it stays 0 and diff is milliseconds since the
	 * epoch. The stamp then reads as UTC time of day.
	 */
	private static long startTime;

	private static String elapsedTimestamp() {
		// Worked example: a diff of 3,723,045 ms gives 1 hour, 2 minutes (62 % 60), 3 seconds
		// (3723 % 60) and 45 ms, so the stamp is "01:02:03.045". Hours wrap at 24.
		long diff = System.currentTimeMillis() - startTime;
		int hours = (int) (diff / (3600 * 1000)) % 24;
		int minuites = (int) (diff / (60 * 1000)) % 60;
		int seconds = (int) (diff / 1000) % 60;
		int ms = (int) (diff % 1000);
		return String.format("%02d:%02d:%02d.%03d", hours, minuites, seconds,
				ms);
	}

	public static void warn(String category, String msg) {
		log(Log.WARN, category, msg);
	}

	public static void error(String category, String msg, Throwable tr) {
		log(Log.ERROR, category, msg, tr);
	}

}
