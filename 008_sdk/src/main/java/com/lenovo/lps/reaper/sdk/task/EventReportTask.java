/*
 * Sends the stored events of one queue when the server configuration says that queue may report
 * and its stored event count has reached the configured threshold. The number of events dispatched
 * then decides how many are removed from the store. The queue, dispatcher and store setters must
 * be called before execute.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.dispatch.EventDispatcher;
import com.lenovo.lps.reaper.sdk.serverconfig.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.store.EventStore;
import com.lenovo.lps.reaper.sdk.util.EventQueue;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class EventReportTask extends AbstractReaperHttpRequestTask {
    private EventQueue eventQueue;
    private EventDispatcher dispatcher;
    private EventStore eventStore;

    @Override
    public final void execute() {
        // Readiness is checked before the event count, so a queue that isn't ready is never
        // counted.
        if (!ServerConfigStorage.getInstance().isReadyForReport(this.eventQueue)) {
            Logger.debug("EventReportTask", "not ready for reporting.");
        } else if (this.eventStore.getEventCount(this.eventQueue) < ServerConfigStorage.getInstance().getReportThreshold(this.eventQueue)) {
            Logger.debug("EventReportTask", "current number of events is not enough.");
        } else {
            reportEvents(this.eventQueue);
        }
    }

    /**
     * Synchronized so that the load, dispatch and remove steps of one task instance don't
     * interleave.
     */
    private synchronized void reportEvents(EventQueue eventQueue) {
        try {
            ReaperEvent[] events = this.eventStore.loadEvents(eventQueue);
            // dispatch returns how many events were reported, and only that many are removed.
            // Events that were not reported stay stored for the next run, and a count of 0 removes
            // nothing.
            int reportCount = this.dispatcher.dispatch(events);
            this.eventStore.removeReportedEvents(reportCount, eventQueue);
            if (reportCount == 0) {
                Logger.debug("EventReportTask", "no reported event.");
            }
        } catch (Exception e) {
            Log.e("EventReportTask", "some error occured when dispatch. " + e.getMessage());
        }
    }

    public final void setEventQueue(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    public final void setDispatcher(EventDispatcher eventDispatcher) {
        this.dispatcher = eventDispatcher;
    }

    public final void setEventStore(EventStore eventStore) {
        this.eventStore = eventStore;
    }
}
