/*
 * Keeps the SDK on/off switch under the key "SDKEnable"; it is true by default and after reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

class EnableConfig implements ConfigItem {
    private static final String TAG;
    private boolean enabled;

    static {
        TAG = EnableConfig.class.getSimpleName();
    }

    public EnableConfig() {
        this.enabled = true;
    }

    public boolean matches(String key) {
        return "SDKEnable".equals(key);
    }

    public void reset() {
        this.enabled = true;
    }

    public void update(String key, String value) {
        try {
            // parseBoolean gives true only for "true" in any letter case, so "1" or "yes" turn the
            // SDK off, and null gives false.
            this.enabled = Boolean.parseBoolean(value);
            Logger2.info(TAG, key + ":" + this.enabled);
        } catch (Exception e) {
            Logger2.logException(TAG, e.getMessage(), e);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
