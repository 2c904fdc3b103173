/*
 * Holds the integer for the key "SendType"; it is -1 until a value parses, and -1 again after
 * reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class SendTypeConfig implements ConfigItem {
    private int sendType;

    public SendTypeConfig() {
        this.sendType = -1;
    }

    public final boolean accepts(String key) {
        return "SendType".equals(key);
    }

    public final void reset() {
        this.sendType = -1;
    }

    public final void update(String key, String value) {
        try {
            // A value that fails to parse is logged and leaves the current send type in place,
            // which need not be -1.
            this.sendType = Integer.parseInt(value);
            Logger2.info("SendTypeConfig", key + ":" + value);
        } catch (Exception e) {
            Logger2.logException("SendTypeConfig", e.getMessage(), e);
        }
    }

    public final int getSendType() {
        return this.sendType;
    }
}
