/*
 * Creates the Runnables that get queued, wiring each with the shared DbManager, the ReportManager,
 * or the factory itself as needed. setSender and setAnalysisStore should be called before any task
 * is created, because each task copies the current field value when it is built. Save-type tasks
 * receive the factory through setMessageBuilder, and the send task receives it through setLevel.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.util.AddressType;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class TaskFactory {
    private ReportManager sender;
    private DbManager analysisStore;

    /**
     * Created lazily by getIdleTask, where synchronization keeps concurrent callers from getting
     * two instances.
     */
    private DeviceIdSyncTask idleTask;

    public Runnable newEventTask(Event event, boolean storeImmediately) {
        // storeImmediately is passed straight to the task constructor.
        EventSaveTask task = new EventSaveTask(storeImmediately);
        task.setCurrentEvent(event);
        task.setDatabase(analysisStore);
        task.setMessageBuilder(this);
        return task;
    }

    public Runnable newDetectTask(String host, String altHost, AddressType type) {
        // The no-arg constructor is used, so detect tasks always start with storeImmediately
        // false.
        DetectTask detectTask = new DetectTask();
        detectTask.setDetectType(type);
        detectTask.setTargets(host, altHost);
        detectTask.setDatabase(analysisStore);
        detectTask.setMessageBuilder(this);
        return detectTask;
    }

    public Runnable newInitialTask(Context context) {
        InitialTask task = new InitialTask(); // 生成事件记录，存入DB
        task.setContext(context);
        task.setDatabase(analysisStore);
        task.setMessageBuilder(this);
        return task;
    }

    public Runnable newLevelUploadTask(Level priority, boolean handleOnly) {
        //设置日志发送的优先级
        EventReportTask task = new EventReportTask();
        task.setDatabase(analysisStore);
        task.setPriority(priority);
        task.setUploader(sender);
        // handleOnly is passed through as reportImmediately.
        task.setReportImmediately(handleOnly);
        return task;
    }

    public Runnable newAnalysisUploadTask() {
        // Always true here, so analysis uploads run with handleImmediately set.
        UploadSendAnalysisTask task = new UploadSendAnalysisTask(true);
        task.setAnalysisStore(analysisStore);
        return task;
    }

    public Runnable newEventSendTask() {
        AppStartSendTask sendTask = new AppStartSendTask();
        sendTask.setStore(analysisStore);
        sendTask.setLevel(this);
        return sendTask;
    }

    public synchronized Runnable getIdleTask() {
        if ((idleTask == null)) {
            idleTask = new DeviceIdSyncTask();
        }
        return idleTask;
    }

    public void setSender(ReportManager sender) {
        this.sender = sender;
    }

    public void setAnalysisStore(DbManager st) {
        this.analysisStore = st;
    }

}
