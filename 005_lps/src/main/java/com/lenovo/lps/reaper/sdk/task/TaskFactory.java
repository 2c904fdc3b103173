/*
 * Builds the runnables that the save and send flow submits to TaskHandler, wiring each one with
 * the shared DbManager and, where needed, with this factory or the ReportManager. Save tasks
 * receive this factory so they can create follow-up send tasks. setCache and setReporter must be
 * called before creating tasks, because each task takes the value held at creation time.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.message.DeferredMessageTask;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.util.AddressType;
import com.lenovo.lps.reaper.sdk.util.Level;

/**
 * 事件处理任务的生成
 */
public final class TaskFactory {

    private DbManager cache;

    private SharedTask sharedTask;

    private ReportManager reporter;


    public TaskFactory() {
    }


    public Runnable createEventSaveTask(Event event, boolean send) {
        EventSaveTask task = new EventSaveTask(send);
        task.setEvent(event);
        // setCacheListener also pushes the manager into the process-wide EventCache, so the most
        // recently created save task decides which manager the cache uses.
        task.setCacheListener(cache);
        task.setTaskFactory(this);
        return task;
    }


    public Runnable createAssignedIdMessage(String arbitrary, String invoker) {
        DeferredMessageTask message = new DeferredMessageTask();
        message.setKey(arbitrary);
        message.setValue(invoker);
        return message;
    }

    public Runnable createNetworkDetectTask(String host, AddressType type) {

        NetworkDetectTask detectTask = new NetworkDetectTask();
        detectTask.setDetectType(type);
        detectTask.setHost(host);
        detectTask.setCacheListener(cache);
        detectTask.setTaskFactory(this);
        return detectTask;
    }

    /**
     * ignore is passed on as the force-report flag of the created report task.
     */
    public Runnable createLevelSendTask(Level priority, boolean ignore) {
        EventReportTask task = new EventReportTask();
        task.setEventStore(cache);
        task.setPriority(priority);
        task.setSender(reporter);
        task.setForceReport(ignore);
        return task;
    }

    public Runnable createUploadTask() {
        AppStartSendTask sendTask = new AppStartSendTask();
        sendTask.setEventStore(cache);
        sendTask.setListener(this);
        return sendTask;
    }

    /**
     * Synchronized lazy creation gives one SharedTask per factory, returned to every caller.
     */
    public synchronized Runnable getSharedTask() {
        if (sharedTask == null) {
            sharedTask = new SharedTask();
        }
        return sharedTask;
    }

    /**
     * The flush task is created bare, with no cache or listener from this factory.
     */
    public Runnable createFlushTask() {
        return new FlushTask();
    }


    public Runnable createTransferTask() {
        ProcessSendTask localTask = new ProcessSendTask();
        localTask.setCache(cache);
        return localTask;
    }

    public Runnable createSendAllTask() {
        AnalysisUploadTask task = new AnalysisUploadTask(true);
        task.setAnalysisStore(cache);
        return task;
    }

    public Runnable createInitialTask(Context ctx) {
        InitialEventTask task = new InitialEventTask();
        task.setContext(ctx);
        task.setCacheListener(cache);
        task.setTaskFactory(this);
        return task;
    }

    public void setReporter(ReportManager reporter) {
        this.reporter = reporter;
    }

    public void setCache(DbManager cache) {
        this.cache = cache;
    }

}
