/*
 * Holds the app-usage interval in hours, 12 by default and after reset, which
 * ConfigManager.isAppUsageDue multiplies by 3600000L to get milliseconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

class AppUsageIntervalConfig implements ConfigItem {
    private static final String TAG;
    private int appUsageInterval;

    static {
        TAG = AppUsageIntervalConfig.class.getSimpleName();
    }

    public AppUsageIntervalConfig() {
        this.appUsageInterval = 12;
    }

    public boolean accepts(String key) {
        return "AppUsageInterval".equals(key);
    }

    public void update(String key, String value) {
        try {
            // A non-numeric value such as "abc" throws, is logged, and leaves the previous
            // interval in place; negative numbers are accepted as they are.
            this.appUsageInterval = Integer.parseInt(value);
            Logger2.info(TAG, key + ":" + this.appUsageInterval);
        } catch (NumberFormatException e) {
            Logger2.logException(TAG, "Wrong Value: " + value, e);
        }
    }

    public void reset() {
        this.appUsageInterval = 12;
    }

    public int getAppUsageInterval() {
        return this.appUsageInterval;
    }
}
