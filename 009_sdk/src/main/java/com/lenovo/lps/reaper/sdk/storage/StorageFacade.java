/*
 * Forwards each call to the RecordStore given through setSink, which must be set first since only
 * flush checks it for null.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.RecordStore;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class StorageFacade {

    private RecordStore sink;

    public final AnalyticsEvent[] queryRecords(Level logLevel) {
        return sink.queryRecords(logLevel);
    }

    public final void insert(AnalyticsEvent event) {
        sink.saveRecord(event);
    }

    public final void init() {
        RecordStore store = sink;
    }

    public final void flush() {
        if (sink != null) {
            sink.open();
        }
    }

    public final void commit() {
        sink.close();
    }

    public final void setSink(RecordStore store) {
        sink = store;
    }

    public final void removeRecords(int i, Level logLevel) {
        // Counts of zero or less are not passed on.
        if (i > 0) sink.updateRecord(i, logLevel);
    }

    public final int count(Level logLevel) {
        return sink.deleteRecords(logLevel);
    }
}
