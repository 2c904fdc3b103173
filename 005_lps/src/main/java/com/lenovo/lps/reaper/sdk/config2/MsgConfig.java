/*
 * Holds two server settings in one item, "MsgEnable" and "MsgNeedElapsed". matches accepts both
 * keys, and update branches on the key to decide which value to set. The defaults, restored on
 * each reset, are enabled and 20 minutes, stored as milliseconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public class MsgConfig implements ConfigItem {

    private static final String TAG = MsgConfig.class.getSimpleName();

    private long msgNeedElapsedMillis;

    private boolean msgEnable;

    public MsgConfig() {
        onInit();
    }

    @Override
    public void reset() {
        onInit();
    }

    @Override
    public void update(String key, String value) {
        try {
            // Keys other than these two fall through both branches and change nothing.
            if (key.equals("MsgEnable")) {
                msgEnable = Boolean.parseBoolean(value);
                Logger2.info(TAG, key + " : " + msgEnable);
            }
            else if (key.equals("MsgNeedElapsed")) {
                long elapsed = Long.parseLong(value);
                // The configured value is in minutes, so "30" becomes 30 * 1000 * 60 = 1,800,000
                // ms; because elapsed is a long, the product does not overflow int.
                msgNeedElapsedMillis = elapsed * 1000 * 60;
                Logger2.info(TAG, key + " : " + msgNeedElapsedMillis);
            }

        } catch (Exception e) {
            // A bad number is logged and the previous millisecond value stays in place.
            Logger2.error(TAG, "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean matches(String key) {
        if (key.equals("MsgEnable") || key.equals("MsgNeedElapsed")) {
            return true;
        }
        return false;
    }

    public boolean getMsgEnable() {
        return msgEnable;
    }

    public long getMsgNeedElapsed() {
        return msgNeedElapsedMillis;
    }

    private void onInit() {
        msgNeedElapsedMillis = 20 * 60 * 1000; // default 20min
        msgEnable = true;
    }
}
