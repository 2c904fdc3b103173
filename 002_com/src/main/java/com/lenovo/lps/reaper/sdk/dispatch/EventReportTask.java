/*
 * Uploads the stored events of one priority level as the request step of ReaperHttpRequestTask.
 * sendRequest sends right away when reportImmediately is set. Otherwise the app must be allowed
 * for that priority, and either enough events are stored or the report interval has passed.
 * dispatchEvents queries, posts and, on success, records the report time and deletes the sent
 * events. After any dispatch that did not return -1, the thread sleeps for the backoff delay. All
 * four setters must be called first, because the fields are used without null checks.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.analysis.BackoffPolicy;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class EventReportTask extends ReaperHttpRequestTask {
    private DbManager database;
    private Level priority;
    private boolean reportImmediately;
    private ReportManager uploader;

    @Override
    public final void sendRequest() {
        int ret = -1;
        Logger2.debug("EventReportTask", "EventReportTask::processHttpRequest");
        Logger2.debug("EventReportTask", "isReportImmediately = " + this.reportImmediately);
        Logger2.debug("EventReportTask", "com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().readyForReport(priority) = " + com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isAppAllowed(this.priority));
        Logger2.debug("EventReportTask", "isEventEnough(priority) = " + isEventEnough(this.priority));
        Logger2.debug("EventReportTask", "isOverReportInterval = " + isReportIntervalOver());
        // Without the immediate flag, a priority that is not allowed stops here, however many
        // events are stored.
        if (!this.reportImmediately && !com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isAppAllowed(this.priority)) {
            Logger2.debug("EventReportTask", "not ready for reporting.");
            Logger.debug("no need send log: the priority of current network is traffic off.");
        } else if (this.reportImmediately || isEventEnough(this.priority) || isReportIntervalOver()) {
            ret = dispatchEvents(this.priority);
            // A result of 0 (nothing sent) still triggers the backoff sleep. Only -1, which
            // dispatchEvents also returns on exception, skips it.
            if (ret != -1) {
                waitRetryDelay();
            }
        } else {
            Logger2.debug("EventReportTask", "current number of events is not enough.");
            Logger.debug("no need send log: current storage number of events is not enough.");
        }
    }

    private int dispatchEvents(Level priority) {
        int value = -1;
        try {
            Event[] events = this.database.queryEvents(priority);
            value = this.uploader.postEvents(events);
            // Any other result, including negatives other than -1, counts as sent. The report time
            // is then reset, which restarts isReportIntervalOver, and the queried events are
            // deleted.
            if (value == 0 || value == -1) {
                Logger2.debug("EventReportTask", "no reported event.");
            } else {
                ConfigManager.getInstance().markReportTime();
                this.database.deleteEvents(events);
            }
        } catch (Exception e) {
            Logger2.error("EventReportTask", "some error occured when dispatch. " + e.getMessage());
        }
        return value;
    }

    private void waitRetryDelay() {
        // The delay is in seconds. An interrupt ends the wait early and resets the backoff.
        int delayTime = BackoffPolicy.getInstance().currentDelay();
        if (delayTime != 0) {
            try {
                Thread.sleep(((long) delayTime) * 1000);
            } catch (InterruptedException e) {
                BackoffPolicy.getInstance().reset();
                e.printStackTrace();
            }
        }
    }

    private boolean isReportIntervalOver() {
        // The interval is compared against a difference in milliseconds. For example, an interval
        // of 60000 with the last report 70000 ms ago gives true.
        if (ConfigManager.getInstance().getReportInterval() <= System.currentTimeMillis() - ConfigManager.getInstance().getReportTime()) {
            return true;
        }
        return false;
    }

    private boolean isEventEnough(Level priority) {
        // The threshold for each priority comes from the config2 ConfigManager, not from the older
        // config one.
        if (this.database.countEvents(priority) >= com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getAppPriority(priority)) {
            return true;
        }
        return false;
    }

    public final void setPriority(Level priority) {
        this.priority = priority;
    }

    public final void setUploader(ReportManager uploader) {
        this.uploader = uploader;
    }

    public final void setDatabase(DbManager database) {
        this.database = database;
    }

    public final void setReportImmediately(boolean isReportImmediately) {
        this.reportImmediately = isReportImmediately;
    }
}
