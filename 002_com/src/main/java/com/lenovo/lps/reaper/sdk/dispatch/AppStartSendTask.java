package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.analysis.AnalysisStore;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.EventCounter;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Priority;

public final class AppStartSendTask
  implements Runnable
{
  private TaskFactory level;
  private AnalysisStore store = null;
  
  public final void run()
  {
    Logger.info("AppStart Send Begin");
    if ((NetworkState.isNetworkAvailable()) && (!ConfigManager.getInstance().isCustomDispatch()))
    {
      // Number of upload tasks to submit for level 0 and level 1
      int[] batchCounts = EventCounter.batchCounts(store.countByPriority(Priority.LV0), store.countByPriority(Priority.LV1));
      int i = 0;
      while (i < batchCounts[0])
      {
        TaskHandler.getInstance().submit(2, this.level.newLevelUploadTask(Priority.LV0, false));
        i += 1;
      }
      i = 0;
      while (i < batchCounts[1])
      {
        TaskHandler.getInstance().submit(2, this.level.newLevelUploadTask(Priority.LV1, false));
        i += 1;
      }
      Logger.info("AppStart Send level0 = " + batchCounts[0] + " level1 = " + batchCounts[1]);
    }
  }
  
  public final void setLevel(TaskFactory taskFactory)
  {
    this.level = taskFactory;
  }
  
  public final void setStore(AnalysisStore analysisStore)
  {
    this.store = analysisStore;
  }
}
