/*
 * Queued task that reports app usage for the tracker's context, creating and initializing the
 * tracker's AppUsageStatistics on its first run and reusing it afterwards.
 */
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.device.AppUsageStatistics;

final class AppUsageTask
  implements Runnable
{
  final AnalyticsCore tracker;

  AppUsageTask(AnalyticsCore paramAnalyticsCore)
  {
    this.tracker = paramAnalyticsCore;
  }

  public final void run()
  {
    if (this.tracker.usageTracker == null)
    {
      this.tracker.usageTracker = new AppUsageStatistics();
      this.tracker.usageTracker.initUsageStatsService();
    }

    this.tracker.usageTracker.reportUsage(this.tracker.context);
  }
}
