package com.lenovo.lps.reaper.sdk;

final class EventFlushTask implements Runnable
{
    private TrackerCore tracker;

    EventFlushTask(TrackerCore tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public final void run()
    {
        // Runs on the dispatcher and flushes the shared event store.
        tracker.eventStore.addSessionVisits();
    }
}
