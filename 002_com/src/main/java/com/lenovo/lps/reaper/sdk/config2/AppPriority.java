/*
 * Holds the DebugEnable flag; update ignores the key and stores Boolean.parseBoolean of the value,
 * so anything but true in any case, or null, turns it off.
 */
package com.lenovo.lps.reaper.sdk.config2;

/**
 * Server switch for debug output; off by default and after reset.
 */
final class AppPriority implements ConfigItem {
    private boolean debugEnabled;

    public boolean matches(String key) {
        return "DebugEnable".equals(key);
    }

    public void reset() {
        this.debugEnabled = false;
    }

    public void update(String key, String value) {
        this.debugEnabled = Boolean.parseBoolean(value);
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }
}
