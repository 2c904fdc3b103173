package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * Three fixed-size pools, each with a queue bounded at 1000 tasks; the process-wide instance is
 * created at class load.
 */
public final class TaskDispatcher
{
  private static TaskDispatcher instance;
  private final ThreadPoolExecutor primaryPool;
  private final ThreadPoolExecutor secondaryPool;
  private final ThreadPoolExecutor singlePool;
  
  static
  {
    TaskDispatcher localTaskDispatcher = new TaskDispatcher();
    instance = localTaskDispatcher;
  }
  
  public TaskDispatcher()
  {
    // Keep-alive is zero, but with core equal to max the threads never time out.
    long l = 0L;
    TimeUnit localTimeUnit = TimeUnit.SECONDS;
    LinkedBlockingQueue localLinkedBlockingQueue1 = new LinkedBlockingQueue(1000);
    ThreadPoolExecutor localThreadPoolExecutor1 = new ThreadPoolExecutor(2, 2, l, localTimeUnit, localLinkedBlockingQueue1);
    this.primaryPool = localThreadPoolExecutor1;
    long l1 = 0L;
    TimeUnit localTimeUnit1 = TimeUnit.SECONDS;
    LinkedBlockingQueue localLinkedBlockingQueue2 = new LinkedBlockingQueue(1000);
    ThreadPoolExecutor localThreadPoolExecutor2 = new ThreadPoolExecutor(2, 2, l1, localTimeUnit1, localLinkedBlockingQueue2);
    this.secondaryPool = localThreadPoolExecutor2;
    long l2 = 0L;
    TimeUnit localTimeUnit2 = TimeUnit.SECONDS;
    LinkedBlockingQueue localLinkedBlockingQueue3 = new LinkedBlockingQueue(1000);
    ThreadPoolExecutor localThreadPoolExecutor3 = new ThreadPoolExecutor(1, 1, l2, localTimeUnit2, localLinkedBlockingQueue3);
    this.singlePool = localThreadPoolExecutor3;
  }
  
  public static TaskDispatcher getInstance()
  {
    return instance;
  }
  
  /**
   * Lane 0 is primary, 1 is secondary and 2 is the single thread that runs tasks in submission
   * order; any other value drops the task silently.
   */
  public final void dispatch(int lane, Runnable task)
  {
    try
    {
      switch (lane)
      {
      case 0:
        ThreadPoolExecutor localThreadPoolExecutor3 = this.primaryPool;
        localThreadPoolExecutor3.submit(task);
        break;
      case 1:
        ThreadPoolExecutor localThreadPoolExecutor2 = this.secondaryPool;
        localThreadPoolExecutor2.submit(task);
        break;
      case 2:
        ThreadPoolExecutor localThreadPoolExecutor1 = this.singlePool;
        localThreadPoolExecutor1.submit(task);
        return;
      default:
        return;
      }
    }
    catch (RejectedExecutionException e)
    {
      Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
    }
    catch (Exception e)
    {
      String str1 = e.getMessage();
      Logger.errorTagged("TaskHandler", str1, e);
    }
  }
}
