/*
 * On app start, queues level-based upload tasks for stored events when a network is available and
 * custom dispatch is off. UploadThrottle turns the LV0 and LV1 event counts from the store into
 * two task counts. Each count becomes that many tasks from the TaskFactory, all submitted to
 * TaskHandler with the value 2. setLevel and setStore must be called before run, because both
 * fields are dereferenced without a null check.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.UploadThrottle;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class AppStartSendTask
  implements Runnable
{
  private TaskFactory level;
  private DbManager store = null;
  
  public final void run()
  {
    Logger.info("AppStart Send Begin");
    if ((NetworkState.isNetworkAvailable()) && (!ConfigManager.getInstance().isCustomDispatch()))
    {
      // Number of upload tasks to submit for level 0 and level 1
      int[] batchCounts = UploadThrottle.computeDefaultPlan(store.countEvents(Level.LV0), store.countEvents(Level.LV1));
      // Index 0 of the plan is the LV0 task count and index 1 the LV1 count; a count of zero
      // submits nothing for that level.
      int i = 0;
      while (i < batchCounts[0])
      {
        TaskHandler.getInstance().submit(2, this.level.newLevelUploadTask(Level.LV0, false));
        i += 1;
      }
      i = 0;
      while (i < batchCounts[1])
      {
        TaskHandler.getInstance().submit(2, this.level.newLevelUploadTask(Level.LV1, false));
        i += 1;
      }
      Logger.info("AppStart Send level0 = " + batchCounts[0] + " level1 = " + batchCounts[1]);
    }
  }
  
  public final void setLevel(TaskFactory taskFactory)
  {
    this.level = taskFactory;
  }
  
  public final void setStore(DbManager analysisStore)
  {
    this.store = analysisStore;
  }
}
