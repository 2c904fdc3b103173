/*
 * Saves one analytics event into the shared EventCache and, when the cache needs flushing, writes
 * it out and decides how to send. run gets the event from getEvent, which subclasses override to
 * build their own event. It caches the event if Event.check accepts it, then flushes when the task
 * is immediate, the event is high priority, the cache is full or a flush is due. After a
 * successful flush, sendByState picks a sending path from the server send type, falling back to
 * the local one, and sendAfterCheck may queue a send-all upload. The DbManager and TaskFactory
 * must be set before run, as TaskFactory does when it creates the task.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.db.cache.EventCache;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.device.ScreenStatus;
import com.lenovo.lps.reaper.sdk.analytics.ReportScheduler;
import com.lenovo.lps.reaper.sdk.analytics.ReportStats;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.UploadThrottle;

public class EventSaveTask implements Runnable {


    /**
     * When true the task only flushes: an invalid event does not stop it, and the send helpers
     * that test this flag do not queue report tasks.
     */
    private boolean immediate = false;

    private Event event;

    private DbManager cacheListener = null;

    /**
     * Process-wide cache shared by every save task; setCacheListener also hands the DbManager to
     * it.
     */
    private EventCache eventCache = EventCache.getInstance();

    private TaskFactory taskFactory;



    public EventSaveTask(boolean immediate) {
        this.immediate = immediate;
    }

    public void run() {
        boolean disabledSave = ConfigManager.getInstance().isDisabledSaveEvents();
        // Saving stops only when data reporting is not permitted and event saving is not disabled,
        // so with saving disabled the task goes on even without permission.
        if (!AnalyticsTracker.getInstance().isPermitReportData() && !disabledSave) {
            Logger.warn("event not save when sdk disabled");
            return;
        }
        event = getEvent();
        boolean isValid = event != null && Event.check(event.getCategory(), event.getAction(), event.getValue());

        boolean isusble = isValid ? true : false;
        // An immediate task with a null or invalid event still goes on to flush what is already
        // cached.
        if (!immediate && !isusble) {
            Logger2.warn("EventSaveTask", "generate event fail.");
            return;
        }

        if (isusble) {
            eventCache.cacheEvent(event);
        }


        if (Logger.isDebugEnabled()) {
            Logger.debug("EventCache is Full: " + eventCache.isCacheFull());
            Logger.debug("Event flush interval is Over 1 minute: " + eventCache.isFlushDue());
        }

        // immediate is tested first, so a null event from an immediate task never reaches
        // isHighPriority.
        if (immediate || eventCache.isHighPriority(event) || eventCache.isCacheFull() || eventCache.isFlushDue()) {
            // A failed flush skips both sending steps, and the flush timer is reset only inside
            // sendByState.
            if (flushCache()) {
                Logger.debug("flush event success!");
                sendByState();


                sendAfterCheck();
            } else {
                Logger.debug("flush event error!");
            }


        } else {
            Logger.debug("no need send log: current cache number of events is not enough.");
        }
    }

    // 按间隔发送LV0和LV1级别的事件
    private synchronized void sendLevelEvents() {


        // Interval sending needs a network and no custom dispatch. The screen check below is false
        // only when the screen is off and the screen-off-no-traffic option is set, so a screen
        // that is on always passes.
        boolean networkAvailable = NetworkState.isNetworkAvailable() && !ConfigManager.getInstance().isCustomDispatch();

        boolean isScreenOn = (!ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext())
                && (ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext()) || ConfigManager.getInstance()
                .isScreenOffNoTraffic())) ? false : true;

        boolean reportFilter = ReportScheduler.getInstance().isDue();
        boolean sendstate = reportFilter && isScreenOn;

        if (networkAvailable && !immediate && sendstate) {


            // The schedule is reset before the plan is computed, so it restarts even when the plan
            // asks for no tasks.
            ReportScheduler.getInstance().reset();


            int level0 = cacheListener.countEvents(Level.LV0);
            int level1 = cacheListener.countEvents(Level.LV1);
            int rate = (int) ConfigManager.getInstance().getTaskInterval();

            // result[0] and result[1] are the numbers of LV0 and LV1 send tasks to queue; all go
            // to the single-threaded report pool and run one after another.
            int[] result = UploadThrottle.computeUploadPlan(level0, level1, rate);

            for (int i = 0; i < result[0]; i++) {
                TaskHandler.getInstance().submit(TaskHandler.REPORT_TASK,
                        taskFactory.createLevelSendTask(Level.LV0, false));
            }

            for (int i = 0; i < result[1]; i++) {
                TaskHandler.getInstance().submit(TaskHandler.REPORT_TASK,
                        taskFactory.createLevelSendTask(Level.LV1, false));
            }
            Logger.debug("InterVal Send level0 = " + result[0] + " level1 = " + result[1]);
        }

    }

    // 立即发送该事件所在级别的事件
    private void sendInTime(Event event) {
        // The event's own priority picks the level to send. With immediate set the condition fails
        // before getPriority is called, so a null event is never touched.
        if (NetworkState.isNetworkAvailable() && !ConfigManager.getInstance().isCustomDispatch() && !immediate) {
            TaskHandler.getInstance().submit(TaskHandler.REPORT_TASK,
                    taskFactory.createLevelSendTask(event.getPriority(), false));
            Logger.debug("In time send");
        }
    }

    // 服务模式下等待服务检测结果，最多等待20秒，仍未知则视为服务不存在
    private void waitForService(int serverState, int localState) {
        // Waits only in service mode (server type 3, or server type -1 with local type 3) while
        // the send status is still -1. It polls once a second for at most 20 tries, and an
        // interrupt is logged while the loop continues.
        if ((serverState == 3 ||
                (serverState == -1 && localState == 3))
                && ConfigManager.getInstance().getSendStatus() == -1) {
            int count = 0;
            do {
                if (ConfigManager.getInstance().getSendStatus() != -1)
                    return;
                count++;
                try {
                    Logger2.debug("EventSaveTask", "waiting for checking service existing.");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger2.error("EventSaveTask", "InterruptedException when waiting for checking service existing.");
                }
            } while (count < 20);


            // If the status is still unknown after about 20 seconds it is set to 1, so sendByState
            // then takes the sendInTime branch instead of the transfer branch.
            if (ConfigManager.getInstance().getSendStatus() == -1) {
                ConfigManager.getInstance().setSendStatus(1);
            }
        }
    }

    private boolean flushCache() {
        boolean flush = false;
        // When the store is full, pending events are dropped and the flush still counts as
        // successful, so sending goes ahead.
        if (eventCache.isStoreFull()) {
            flush = true;
            eventCache.clearPending();
        } else {
            flush = eventCache.flushEvents();

        }
        return flush;
    }

    private void sendByState() {
        eventCache.resetFlushTimer();
        int status = ConfigManager.getInstance().getSendType();
        int serverStatus = ServerConfigStorage.getInstance().getSendType();

        waitForService(serverStatus, status);

        // 服务器发送类型为-1时使用本地配置的发送类型
        if (serverStatus == 1 || (serverStatus == -1 && status == 1)) {
            Logger.debug("App Start Send, Now not send");

        } else if (serverStatus == 3 || (serverStatus == -1 && status == 3)) {
            // Status 0 sends through the separate process on the transfer pool, and only when
            // transfer-only is permitted; any other status sends this level directly.
            if (ConfigManager.getInstance().getSendStatus() == 0) {
                if (AnalyticsTracker.getInstance().isPremitTransferOnly()) {
                    TaskHandler.getInstance().submit(TaskHandler.TRANSFER_TASK, taskFactory.createTransferTask());
                    Logger.debug("Single Process Send.");
                } else {
                    Logger.warn("only close data traffic to service!");
                }
            } else {

                sendInTime(event);

            }
        } else if (serverStatus == 2 || (serverStatus == -1 && status == 2)) {
            sendLevelEvents();
        } else {
            sendInTime(event);

        }

    }


    private void sendAfterCheck() {
        // When ReportStats is ready, the analysis time is recorded before the send-all task is
        // queued on the report pool.
        if (ReportStats.getInstance().isReadyToReport()) {
            ConfigManager.getInstance().markAnalysisTime();
            TaskHandler.getInstance().submit(TaskHandler.REPORT_TASK, taskFactory.createSendAllTask());
        }

    }


    /**
     * 获取要保存的事件，子类可重写以生成事件。
     *
     * @return 要保存的事件
     */
    protected Event getEvent() {
        return event;
    }

    /**
     * Synchronized with sendLevelEvents, so the manager cannot be swapped while that method counts
     * events. The manager also goes to the shared cache, which affects every task using it.
     */
    public synchronized void setCacheListener(DbManager manager) {
        cacheListener = manager;
        eventCache.setDbManager(manager);
    }

    public void setEvent(Event event) {
        this.event = event;
    }


    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }
}
