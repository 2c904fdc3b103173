/*
 * Turns "OtherAPPInfo" setting values into EventRecord objects kept in a concurrent queue. Each
 * accepted value adds one record, and reset empties the queue, so the queue is rebuilt whenever
 * the items are reset and reloaded.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.model.EventRecord;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class OtherAppInfoConfig implements ConfigItem {
    /**
     * getEntries returns this same queue, so callers see later additions and the clearing done by
     * reset.
     */
    private ConcurrentLinkedQueue entries;

    public OtherAppInfoConfig() {
        this.entries = new ConcurrentLinkedQueue();
    }

    public final boolean accepts(String key) {
        return "OtherAPPInfo".equals(key);
    }

    public final void reset() {
        this.entries.clear();
    }

    // Expects five colon-separated fields; the first must not be empty.
    public final void update(String key, String value) {
        Logger2.debug("OtherAppInfoConfig", "save: " + value);
        // split drops trailing empty fields, so "k:s:d:1:" yields four parts and is rejected.
        String[] valList = value.split(":");
        if (valList == null || valList.length != 5) {
            Logger2.warn("OtherAppInfoConfig", "invalid configuration : " + value);
            return;
        }
        EventRecord ei;
        if (valList[0].length() == 0) {
            Logger2.warn("OtherAppInfoConfig", "invalid app token.");
            return;
        }
        int sendType = -1;
        int sendCount;
        try {
            // An empty fourth field leaves the type at -1, but the fifth field must parse. For
            // example, "k:s:d::3" gives data type -1 and send count 3.
            if (valList[3].length() > 0) {
                sendType = Integer.parseInt(valList[3]);
            }
            sendCount = Integer.parseInt(valList[4]);
        } catch (Exception e) {
            Logger2.warn("OtherAppInfoConfig", "invalid app version code: " + value);
            return;
        }
        ei = new EventRecord();
        ei.setAppKey(valList[0]);
        ei.setSessionId(valList[1]);
        ei.setDeviceId(valList[2]);
        ei.setDataType(sendType);
        ei.setSendCount(sendCount);
        this.entries.add(ei);
    }

    public final ConcurrentLinkedQueue getEntries() {
        return this.entries;
    }
}
