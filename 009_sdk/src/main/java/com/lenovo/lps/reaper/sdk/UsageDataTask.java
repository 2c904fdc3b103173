package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.device.AppUsageStatistics;

final class UsageDataTask implements Runnable
{
    private TrackerCore tracker;

    UsageDataTask(TrackerCore tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public final void run()
    {
        // The collector is created lazily on first run and then reused for every later run.
        if (tracker.usageCollector == null)
        {
            tracker.usageCollector = new AppUsageStatistics();
            tracker.usageCollector.init();
        }

        tracker.usageCollector.reportAppUsage(tracker.appContext);
    }
}
