/*
 * Creates configured task runnables and hands each the shared StorageFacade. Save-style tasks also
 * receive the factory itself as packer. setStorage and setCacheStore must be called first, or the
 * tasks get null. The upload task takes the storage facade as its event store and the
 * ReportManager as its storage.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.storage.StorageFacade;
import com.lenovo.lps.reaper.sdk.util.HostType;
import com.lenovo.lps.reaper.sdk.util.LogLevel;

public class TaskFactory
{
  private ReportManager cacheStore;
  /**
   * Created lazily on first request and reused for every later call.
   */
  private DeviceIdSyncWithServerTask idleTask;
  private StorageFacade storage;
  
  /**
   * The type must be set here, because DetectTask.getEvent reads it without a null check.
   */
  public Runnable createDetectTask(String host, HostType type)
  {
    DetectTask task = new DetectTask();
    task.setType(type);
    task.setHost(host);
    task.setConfig(this.storage);
    task.setPacker(this);
    return task;
  }
  
  public Runnable createDeviceTask(Context context)
  {
    InitialEventTask task = new InitialEventTask();
    task.setContext(context);
    task.setConfig(this.storage);
    task.setPacker(this);
    return task;
  }
  
  public Runnable createSendTask(AnalyticsEvent event)
  {
    EventSaveTask task = new EventSaveTask();
    task.setEvent(event);
    task.setConfig(this.storage);
    task.setPacker(this);
    return task;
  }
  
  public Runnable createUploadTask(LogLevel level, boolean forceReport)
  {
    EventReportTask task = new EventReportTask();
    task.setEventStore(this.storage);
    task.setLevel(level);
    task.setStorage(this.cacheStore);
    task.setForceReport(forceReport);
    return task;
  }
  
  /**
   * Synchronized so that concurrent first calls create only one DeviceIdSyncWithServerTask.
   */
  public synchronized Runnable getIdleTask()
  {
    if (this.idleTask == null) {
      this.idleTask = new DeviceIdSyncWithServerTask();
    }
    return this.idleTask;
  }
  
  public void setCacheStore(ReportManager cacheStore)
  {
    this.cacheStore = cacheStore;
  }
  
  public void setStorage(StorageFacade storage)
  {
    this.storage = storage;
  }
}
