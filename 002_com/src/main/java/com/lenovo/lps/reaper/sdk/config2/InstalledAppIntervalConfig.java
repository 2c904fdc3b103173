/*
 * Holds the installed-app interval in hours for the key "InstalledAppInterval";
 * ConfigManager.isInstalledAppDue converts it to milliseconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

class InstalledAppIntervalConfig implements ConfigItem {
    private static final String TAG;
    private int installedAppInterval;

    static {
        TAG = InstalledAppIntervalConfig.class.getSimpleName();
    }

    public InstalledAppIntervalConfig() {
        // 24 hours, which is 86,400,000 ms once multiplied by 3600000L; reset restores this value.
        this.installedAppInterval = 24;
    }

    public boolean accepts(String key) {
        return "InstalledAppInterval".equals(key);
    }

    public void update(String key, String value) {
        try {
            // Bad input such as "1.5" is logged and keeps the previous value, so among
            // comma-separated pieces the last one that parses wins.
            this.installedAppInterval = Integer.parseInt(value);
            Logger2.info(TAG, key + ":" + this.installedAppInterval);
        } catch (NumberFormatException e) {
            Logger2.logException(TAG, "Wrong Value: " + value, e);
        }
    }

    public void reset() {
        this.installedAppInterval = 24;
    }

    public int getInstalledAppInterval() {
        return this.installedAppInterval;
    }
}
