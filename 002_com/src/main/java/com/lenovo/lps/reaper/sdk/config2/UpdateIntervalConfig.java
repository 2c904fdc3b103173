/*
 * Holds the settings refresh interval for the key "UpdateInterval", which
 * ConfigManager.isUpdateDue reads as minutes.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

class UpdateIntervalConfig implements ConfigItem {
    private static final String TAG;
    private int updateInterval;

    static {
        TAG = UpdateIntervalConfig.class.getSimpleName();
    }

    public UpdateIntervalConfig() {
        // 360 minutes, so by default settings are due six hours after the last save; reset
        // restores this value.
        this.updateInterval = 360;
    }

    public boolean accepts(String key) {
        return "UpdateInterval".equals(key);
    }

    public void reset() {
        this.updateInterval = 360;
    }

    public void update(String key, String value) {
        try {
            // A non-integer value is logged and ignored, keeping the last good interval; zero or a
            // negative number makes every check due.
            this.updateInterval = Integer.parseInt(value);
            Logger2.info(TAG, key + ":" + this.updateInterval);
        } catch (NumberFormatException e) {
            Logger2.logException(TAG, "Wrong Value: " + value, e);
        }
    }

    public int getUpdateInterval() {
        return this.updateInterval;
    }
}
