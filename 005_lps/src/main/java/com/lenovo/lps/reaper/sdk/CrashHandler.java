/*
 * Uncaught-exception hook that records the crash through the tracker in mode 0, a blocking save,
 * and then hands the same thread and throwable to the handler that was installed before it.
 */
package com.lenovo.lps.reaper.sdk;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

	final TrackerCore tracker;
	
	private final Thread.UncaughtExceptionHandler defaultHandler;

	CrashHandler(TrackerCore t, Thread.UncaughtExceptionHandler pDefaultHandler) {
		this.tracker = t;
		this.defaultHandler = pDefaultHandler;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		tracker.reportThrowable(e, 0);
		this.defaultHandler.uncaughtException(t, e);
	}
}
