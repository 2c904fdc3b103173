/*
 * Uncaught-exception handler that records the crash through reportThrowable with level 0, which
 * runs the event on the crashing thread, then hands the same exception to the handler it wrapped.
 */
package com.lenovo.lps.reaper.sdk;

final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  final Thread.UncaughtExceptionHandler defaultHandler;
  final AnalyticsCore tracker;

  CrashHandler(AnalyticsCore tracker, Thread.UncaughtExceptionHandler defaultHandler)
  {
    this.tracker = tracker;
    this.defaultHandler = defaultHandler;
  }

  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    this.tracker.reportThrowable(throwable, 0);
    this.defaultHandler.uncaughtException(thread, throwable);
  }
}
