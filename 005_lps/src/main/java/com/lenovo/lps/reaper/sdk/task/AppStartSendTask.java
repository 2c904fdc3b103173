/*
 * Queues the first event uploads when the app starts. It runs only when the network is up and
 * custom dispatch is off. UploadThrottle turns the stored counts of level 0 and level 1 events
 * into a plan, and that many level send tasks are built by the factory and submitted to
 * TaskHandler. The event store and the factory must both be set before run.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.UploadThrottle;

/**
 * run this task when app start
 * 
 *
 */
public final class AppStartSendTask implements Runnable {

    private DbManager eventStore = null;
    private TaskFactory listener;

    @Override
    public void run() {
        Logger.debugLog("AppStart Send Begin");
        if (!NetworkState.isNetworkAvailable() ||
                ConfigManager.getInstance().isCustomDispatch()) {
            return;
        }

        // 计算各级别需要提交的发送任务数
        int count[] = UploadThrottle.computeDefaultPlan(
                eventStore.countEvents(Level.LV0),
                eventStore.countEvents(Level.LV1));

        // Each loop submits one fresh task per planned slot, with count[0] covering level 0 and
        // count[1] covering level 1.
        for (int i = 0; i < count[0]; i++) {
            TaskHandler.getInstance().submit(2,
                    listener.createLevelSendTask(Level.LV0, false));
        }
        for (int i = 0; i < count[1]; i++) {
            TaskHandler.getInstance().submit(2,
                    listener.createLevelSendTask(Level.LV1, false));
        }
        Logger.debugLog("AppStart Send level0 = " + count[0] + " " + "level1 = " + count[1]);

    }

    public void setListener(TaskFactory listener) {
        this.listener = listener;
    }

    public void setEventStore(DbManager eventStore) {
        this.eventStore = eventStore;
    }

}
