/*
 * Caches one event, then decides whether to flush the cache to the database and schedule uploads.
 * run validates the event, though a forced run goes on without a valid one. It flushes when
 * forced, when the event is high priority, when the cache is full or when a flush is due. After a
 * good flush, unless reporting is stopped, sendPendingEvents picks a send mode and
 * sendStartupEvent may queue an analysis upload. Upload tasks come from the TaskFactory and go to
 * TaskHandler with code 2. setDatabase and setMessageBuilder must be called before run, and
 * setDatabase also hands the database to the shared EventCache.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.analysis.AnalysisTracker;
import com.lenovo.lps.reaper.sdk.analysis.ReportScheduler;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.db.cache.EventCache;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.device.ScreenStatus;
import com.lenovo.lps.reaper.sdk.util.UploadThrottle;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Level;

public class EventSaveTask implements Runnable {
    private boolean forceReport = false;

    private Event currentEvent;
    private DbManager database = null;
    private EventCache eventCache = EventCache.getInstance();
    private TaskFactory messageBuilder;

    public EventSaveTask(boolean forceReport) {
        this.forceReport = forceReport;
    }

    public void run() {
        boolean isDisableSaveEvent = ConfigManager.getInstance().isDisabledSaveEvents();
        // The run stops only when the SDK does not permit reporting and saving is not disabled.
        // When saving is disabled, the run goes on even if reporting is not permitted.
        if (!AnalyticsTracker.getInstance().isPermitReportData() && !isDisableSaveEvent) {
            Logger.warn("event not save when sdk disabled");
            return;
        }
        currentEvent = this.getCurrentEvent();
        boolean isNormalEvent = currentEvent != null && Event.check(currentEvent.getCategory(),
                currentEvent.getAction(), currentEvent.getValue());

        // a forced report goes on even without a valid event to cache
        if (!forceReport && !isNormalEvent) {
            Logger2.warn("EventSaveTask", "generate event fail.");
            return;
        }
        if (isNormalEvent) {
            eventCache.cacheEvent(currentEvent);
        }

        if(Logger.isEnabled()){
            Logger.debug("EventCache is Full: " + eventCache.isCacheFull());
            Logger.debug("Event flush interval is Over 1 minute: " + eventCache.isFlushDue());
        }

        // In a forced run currentEvent may be null, and it is still passed to isHighPriority.
        if (forceReport || eventCache.isHighPriority(currentEvent) || eventCache.isCacheFull() || eventCache.isFlushDue()) {
            if (flushCache()) {
                Logger.debug("flush event success!");

                // The flush has already happened, so when reporting is stopped the events are kept
                // in the database and only the upload step is skipped.
                if (!AnalyticsTracker.getInstance().isStopReportData()) {
                    sendPendingEvents();
                    sendStartupEvent();
                }
            }else{
                Logger.debug("flush event error!");
            }
        }else{
            Logger.debug("no need send log: current cache number of events is not enough.");
        }
    }

    private synchronized void sendIntervalBatch() {
        // Custom dispatch turns off automatic uploads just as a missing network does.
        boolean connected = NetworkState.isNetworkAvailable() && (!ConfigManager.getInstance().isCustomDispatch());
        // This is true only when the screen is off and screen-off-no-traffic is set, since the
        // first term makes the isScreenOn check inside the parentheses false.
        boolean needCheckScreen = !ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext()) && (ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext()) || ConfigManager.getInstance().isScreenOffNoTraffic());
        boolean needReport = ReportScheduler.getInstance().isDue() && !needCheckScreen;

        // A forced run never schedules tasks here. The timer is reset before planning, so the next
        // batch waits a full period.
        if (connected && !forceReport && needReport) {
            ReportScheduler.getInstance().resetTimer();
            // computeUploadPlan turns the stored counts for LV0 and LV1 and the task interval into
            // task counts: eventNum[0] for LV0 and eventNum[1] for LV1.
            int[] eventNum = UploadThrottle.computeUploadPlan(database.countEvents(Level.LV0), database
                    .countEvents(Level.LV1), ConfigManager.getInstance().getTaskInterval());

            for (int i = 0; i < eventNum[0]; i++) {
                TaskHandler.getInstance().submit(2, messageBuilder.newLevelUploadTask(Level.LV0, false));
            }

            for (int j = 0; j < eventNum[1]; j++) {
                TaskHandler.getInstance().submit(2, messageBuilder.newLevelUploadTask(Level.LV1, false));
            }
            Logger.debug("InterVal Send level0 = " + eventNum[0] + " level1 = " + eventNum[1]);
        }

    }

    private void sendInTime(Event event) {
        boolean connected = NetworkState.isNetworkAvailable() && (!ConfigManager.getInstance().isCustomDispatch());
        // A forced run stops the check before event is touched, so the null event a forced run may
        // carry is never read here.
        if (connected && !forceReport) {
            TaskHandler.getInstance().submit(2, messageBuilder.newLevelUploadTask(event.getPriority(), false));
            Logger.debug("In time send");
        }
    }

    /**
     * An empty pending list counts as a successful flush and restarts the flush timer.
     */
    private boolean flushCache() {
        boolean canFlush;
        if (eventCache.isPendingEmpty()) {
            canFlush = true;
            eventCache.resetFlushTimer();
        } else {
            canFlush = eventCache.flushEvents();
        }
        return canFlush;
    }

    private void sendPendingEvents() {
        eventCache.resetFlushTimer();

        int localScheduling;
        int configScheduling;

        localScheduling = ConfigManager.getInstance().getSendType();
        // Codes: 1 sends on app start, 2 sends at intervals, -1 means no server setting. The
        // server value wins unless it is -1. For example, server -1 with local 2 sends at
        // intervals, server 1 sends nothing now, and server 3 sends at once.
        configScheduling = com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getSendType();

        // 1: send on app start, 2: send at intervals, -1: no server setting
        if ((configScheduling == 1)
                || (configScheduling == -1 && localScheduling == 1)) {
            Logger.debug("App Start Send, Now not send");
        } else if (configScheduling == 2
                || (configScheduling == -1 && localScheduling == 2)) {
            sendIntervalBatch();
        } else {
            sendInTime(currentEvent);
        }
    }

    private void sendStartupEvent() {
        // The analysis time is recorded before the task is queued, so the next shouldReport check
        // already sees it.
        if (AnalysisTracker.getInstance().shouldReport()) {
            ConfigManager.getInstance().markAnalysisTime();
            TaskHandler.getInstance().submit(2, messageBuilder.newAnalysisUploadTask());
        }
    }

    /**
     * run reads the event through this method and stores the result back in currentEvent.
     */
    protected Event getCurrentEvent() {
        return currentEvent;
    }

    public synchronized void setDatabase(DbManager database) {
        this.database = database;
        this.eventCache.setDbManager(database);
    }

    public void setCurrentEvent(Event currentEvent) {
        this.currentEvent = currentEvent;
    }

    public void setMessageBuilder(TaskFactory factory) {
        this.messageBuilder = factory;
    }

}
