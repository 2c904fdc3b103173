/*
 * Hands cached events to the separate send process one by one and deletes from the DbManager the
 * events it accepted. The service is bound before use, and the task returns without sending if no
 * events are stored or no service is available. Deletion runs in finally, so events accepted
 * before an exception are still removed.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.analytics.SingleSendProcessManager;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.send.SingleSendProcess;

import java.util.ArrayList;
import java.util.List;

public final class ProcessSendTask implements Runnable {


    private boolean sending = false;

    private SingleSendProcess sender = null;

    /**
     * Only events whose send returned true are kept here; the list is set to null at the end of
     * the first run, so each instance serves one run.
     */
    private List sentEvents = new ArrayList();

    private DbManager cache = null;

    @Override
    public void run() {
        try {
            Event[] events = cache.queryEvents();
            if (events == null || events.length <= 0)
                return;
            SingleSendProcessManager.getInstance().bindSendService();
            sender = SingleSendProcessManager.getInstance().getService();
            if (sender == null)
                return;

            sending = true;

            for (Event ev : events) {
                if (sender.send(ev.toString())) {
                    sentEvents.add(ev);
                }
            }
            Logger.debug("Process has sent finish + " + sentEvents.size());
        } catch (Exception e) {
            Logger.debugException(e);
        } finally {
            if (sending)
                sending = false;
            cache.deleteEventList(sentEvents);
            sentEvents.clear();
            sentEvents = null;
        }

    }

    public void setCache(DbManager cache) {
        this.cache = cache;
    }

}
