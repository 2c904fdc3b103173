package com.lenovo.lps.reaper.sdk.config2;

/**
 * Abstract config item
 */
public interface ConfigItem {
    /**
     * Reset to default
     */
    void reset();

    /**
     * Update config from value
     */
    void update(String key, String value);

    /**
     * check if key matches the item
     */
    boolean matches(String key);
}
