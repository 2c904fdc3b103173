/*
 * Decides whether a periodic task is due by comparing the current time with the task time stored
 * in ConfigManager. resetTimer stores a new task time, so isDue stays false until the configured
 * interval has passed again.
 */
package com.lenovo.lps.reaper.sdk.analysis;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

public final class ReportScheduler {

    /** Returns the singleton scheduler. */
    public static ReportScheduler getInstance() {
        return instance;
    }

    private static ReportScheduler instance = new ReportScheduler();
    private ConfigManager settings;

    private ReportScheduler() {
        settings = null;
        settings = ConfigManager.getInstance();
    }

    /** Resets the timer to start count again. */
    public final synchronized void resetTimer() {
        settings.markTaskTime();
    }

    /**
     * Checks to see if it's time to schedule a new task.
     * 
     * @return true if it's time to schedule a new task, false otherwise.
     */
    public final synchronized boolean isDue() {
        long now = System.currentTimeMillis();
        long lastTaskTime = settings.getTaskTime();
        // For example, a last task at 1,000 ms with an interval of 600 is due from 1,600 ms
        // onward.
        return (now - lastTaskTime) >= settings.getTaskInterval();
    }
}
