package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.dao.AnalysisStore;
import com.lenovo.lps.reaper.sdk.upload.EventUploader;
import com.lenovo.lps.reaper.sdk.util.DetectType;
import com.lenovo.lps.reaper.sdk.util.Priority;

public final class TaskFactory {
    private EventUploader sender;
    private AnalysisStore analysisStore;

    private DeviceIdSyncTask idleTask;

    public Runnable newEventTask(Event event, boolean storeImmediately) {
        EventSaveTask task = new EventSaveTask(storeImmediately);
        task.setCurrentEvent(event);
        task.setDatabase(analysisStore);
        task.setMessageBuilder(this);
        return task;
    }

    public Runnable newDetectTask(String host, String altHost, DetectType type) {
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

    public Runnable newLevelUploadTask(Priority priority, boolean handleOnly) {
        //设置日志发送的优先级
        EventReportTask task = new EventReportTask();
        task.setDatabase(analysisStore);
        task.setPriority(priority);
        task.setSender(sender);
        task.setReportImmediately(handleOnly);
        return task;
    }

    public Runnable newAnalysisUploadTask() {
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

    public void setSender(EventUploader sender) {
        this.sender = sender;
    }

    public void setAnalysisStore(AnalysisStore st) {
        this.analysisStore = st;
    }

}
