/*
 * A process-wide singleton that collects events in a synchronized in-memory list and, on flush,
 * hands each to the StorageFacade before clearing the list. isFull compares the list size with the
 * configured cache size, while isFullFor compares the stored count for the event's priority.
 * setStorage must be called before isFullFor or flush.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RecordBuffer {

    private static RecordBuffer instance = new RecordBuffer();
    private ConfigManager config = ConfigManager.getInstance();
    private List records = new ArrayList();
    private StorageFacade storage;

    private RecordBuffer() {
    }

    public static RecordBuffer getInstance() {
        return instance;
    }

    public final synchronized void add(AnalyticsEvent event) {
        records.add(event);
    }

    public final synchronized boolean isFull() {
        if (config.getEventCacheSize() <= records.size()) return true;
        return false;
    }

    public final synchronized boolean isFullFor(AnalyticsEvent event) {
        if (config.getEventCacheSize() <= storage.count(event.getPriority())) return true;
        return false;
    }

    public final synchronized void flush() {
        AnalyticsEvent event;
        // Inserts each buffered event in order; the insert sits in the loop's update clause, so it
        // runs after next assigns event.
        for (Iterator iterator = records.iterator(); iterator.hasNext(); storage.insert(event))
            event = (AnalyticsEvent) iterator.next();

        // If an insert throws, this line is not reached and the events stay buffered.
        records.clear();
    }

    public final void setStorage(StorageFacade storageFacade) {
        storage = storageFacade;
    }
}
