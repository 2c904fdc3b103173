package com.lenovo.lps.reaper.sdk;

/**
 * Reports a crash as a throwable event with volume 0, then passes it on to the handler that was
 * installed before.
 */
final class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler;
    private TrackerCore tracker;

    UncaughtExceptionReporter(TrackerCore tracker, Thread.UncaughtExceptionHandler handler)
    {
        this.tracker = tracker;
        defaultHandler = handler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex)
    {
        tracker.reportThrowable(ex, 0);
        defaultHandler.uncaughtException(thread, ex);
    }
}
