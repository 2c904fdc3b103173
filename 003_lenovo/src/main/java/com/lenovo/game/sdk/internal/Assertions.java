/*
 * When a check fails, it logs an error with a stack trace under ASSERTION-FAILED instead of
 * throwing, so the caller keeps running.
 */
package com.lenovo.game.sdk.internal;

final public class Assertions {

	public static void fail(String msg) {
		if (msg == null) {
			msg = "invoke trace";
		}

		SdkLogger.error("ASSERTION-FAILED", msg, new Exception(msg));
	}

	public final static void ensure(boolean condition, String msg) {
		if (!condition) {
			fail(msg);
		}
	}

	public final static void ensureNotNull(Object o) {
		ensure(o != null, null);
	}

}
