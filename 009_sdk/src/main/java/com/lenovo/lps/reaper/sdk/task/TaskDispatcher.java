/*
 * Routes runnables to one of three fixed-size pools by lane number: two pools of two threads each
 * and one pool with a single thread. Each pool has a queue bounded at 1000 tasks. A shared
 * instance is created when the class loads.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.lenovo.lps.reaper.sdk.util.Logger;

public final class TaskDispatcher
{
  private static TaskDispatcher instance;
  private final ThreadPoolExecutor primaryPool;
  private final ThreadPoolExecutor secondaryPool;
  private final ThreadPoolExecutor singlePool;
  
  static
  {
    instance = new TaskDispatcher();
  }
  
  public TaskDispatcher()
  {
    this.primaryPool = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    this.secondaryPool = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    // With a single thread, lane 2 tasks run one at a time in submission order.
    this.singlePool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
  }
  
  public static TaskDispatcher getInstance()
  {
    return instance;
  }
  
  public final void dispatch(int lane, Runnable task)
  {
    try
    {
      switch (lane)
      {
      case 0:
        this.primaryPool.submit(task);
        break;
      case 1:
        this.secondaryPool.submit(task);
        break;
      case 2:
        this.singlePool.submit(task);
        return;
      // Any other lane number drops the task silently.
      default:
        return;
      }
    }
    catch (RejectedExecutionException e)
    {
      // Reached when a lane's queue already holds 1000 waiting tasks. The task is logged and then
      // dropped.
      Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
    }
    catch (Exception e)
    {
      Logger.errorTagged("TaskHandler", e.getMessage(), e);
    }
  }
}
