package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.storage.StorageFacade;
import com.lenovo.lps.reaper.sdk.util.HostType;
import com.lenovo.lps.reaper.sdk.util.LogLevel;

/**
 * Builds tasks that share the injected storage and report manager; setStorage and setCacheStore
 * must be called before creating tasks.
 */
public class TaskFactory
{
  private ReportManager cacheStore;
  private DeviceIdSyncWithServerTask idleTask;
  private StorageFacade storage;
  
  public Runnable createDetectTask(String paramString, HostType paramHostType)
  {
    DetectTask localDetectTask = new DetectTask();
    localDetectTask.setType(paramHostType);
    localDetectTask.setHost(paramString);
    localDetectTask.setConfig(this.storage);
    // The factory passes itself as packer, so created tasks can call back into it.
    localDetectTask.setPacker(this);
    return localDetectTask;
  }
  
  public Runnable createDeviceTask(Context paramContext)
  {
    InitialEventTask localInitialEventTask = new InitialEventTask();
    localInitialEventTask.setContext(paramContext);
    localInitialEventTask.setConfig(this.storage);
    localInitialEventTask.setPacker(this);
    return localInitialEventTask;
  }
  
  public Runnable createSendTask(AnalyticsEvent paramAnalyticsEvent)
  {
    EventSaveTask localEventSaveTask = new EventSaveTask();
    localEventSaveTask.setEvent(paramAnalyticsEvent);
    localEventSaveTask.setConfig(this.storage);
    localEventSaveTask.setPacker(this);
    return localEventSaveTask;
  }
  
  public Runnable createUploadTask(LogLevel paramLogLevel, boolean paramBoolean)
  {
    EventReportTask localEventReportTask = new EventReportTask();
    localEventReportTask.setEventStore(this.storage);
    localEventReportTask.setLevel(paramLogLevel);
    localEventReportTask.setStorage(this.cacheStore);
    localEventReportTask.setForceReport(paramBoolean);
    return localEventReportTask;
  }
  
  /**
   * Synchronized so concurrent callers always get one shared DeviceIdSyncWithServerTask.
   */
  public synchronized Runnable getIdleTask()
  {
    if (this.idleTask == null) {
      this.idleTask = new DeviceIdSyncWithServerTask();
    }
    return this.idleTask;
  }
  
  public void setCacheStore(ReportManager paramReportManager)
  {
    this.cacheStore = paramReportManager;
  }
  
  public void setStorage(StorageFacade paramStorageFacade)
  {
    this.storage = paramStorageFacade;
  }
}
