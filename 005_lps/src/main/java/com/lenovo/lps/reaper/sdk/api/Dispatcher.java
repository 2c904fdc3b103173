/*
 * Declares a component that is started, then reports the AnalyticsEvent tasks queued at a Level,
 * their count and whether a given status counts as ready, and accepts FileStorage request and
 * StorageIndex response listeners.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.util.Level;

/**
 * Interface for dispatching requests and response
 */
public abstract interface Dispatcher {

    public abstract void start();

    public abstract AnalyticsEvent[] queryTasks(Level level);

    public abstract boolean isTaskReady(int status, Level level);

    public abstract int countTasks(Level level);

    public abstract void addRequestListener(FileStorage listener);

    public abstract void addResponseListener(StorageIndex listener);
}
