/*
 * Collects records about other apps from "OtherAPPInfo" entries. Each value is one colon-separated
 * record, which update parses into a SessionRecord and appends to a thread-safe queue.
 * ServerConfigStorage passes each comma-separated piece to update separately, so one key can add
 * several records, and reset empties the queue.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.session.SessionRecord;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class OtherAppInfoConfig implements ConfigItem {

    private ConcurrentLinkedQueue appInfos = new ConcurrentLinkedQueue();

    public OtherAppInfoConfig() {
        onInit();
    }

    @Override
    public void reset() {
        onInit();
    }

    private void onInit() {
        appInfos.clear();
    }

    @Override
    public void update(String key, String value) {
        Logger2.debug("OtherAppInfoConfig", "save: " + value);

        SessionRecord session = null;

        // A value must split into exactly five fields: token, source, kind, count and version
        // code. "tok:src:kind::12" yields five fields with an empty count, but split drops
        // trailing empty fields, so "tok:src:kind:3:" yields only four and is rejected.
        String[] appInfoArray = value.split(":");

        if ((null == appInfoArray) || (5 != appInfoArray.length)) {
            Logger2.d("OtherAppInfoConfig", "invalid configuration : " + value);
            return;
        }

        else if (appInfoArray[0].length() == 0) {
            Logger2.d("OtherAppInfoConfig", "invalid app token.");
            return;
        }

        int versionCode = 0;
        // An empty count field leaves the count at -1; a non-numeric count or version code rejects
        // the whole record.
        int count = -1;

        try {
            // default count is -1
            if (appInfoArray[3].length() > 0) {
                count = Integer.parseInt(appInfoArray[3]);
            }

            versionCode = Integer.parseInt(appInfoArray[4]);
        } catch(Exception e) {
            Logger2.d("OtherAppInfoConfig", "invalid app version code: " + value);
            return;
        }

        session = new SessionRecord();

        // set app token
        session.setLabel(appInfoArray[0]);
        session.setSource(appInfoArray[1]);

        session.setKind(appInfoArray[2]);
        session.setCount(count);
        // The version code is stored in the record's size field.
        session.setSize(versionCode);

        appInfos.add(session);
    }

    @Override
    public boolean matches(String key) {
        return "OtherAPPInfo".equals(key);
    }

    public ConcurrentLinkedQueue getAppInfos(){
        // Returns the live queue itself, not a copy.
        return this.appInfos;
    }
}
