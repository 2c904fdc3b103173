/*
 * Holds the "HttpTimeout" server setting in seconds, 300 by default and after each reset, and
 * hands it out in milliseconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

/**
 * HttpTimeout
 */
public class HttpTimeoutConfig implements ConfigItem {
    private static final String TAG = HttpTimeoutConfig.class.getSimpleName();

    /**
     * Default: 300 seconds
     */
    private int timeoutSeconds;

    public HttpTimeoutConfig() {
        onInit();
    }

    @Override
    public void reset() {
        onInit();
    }

    @Override
    public void update(String key, String value) {
        try {
            // Unparsable text is logged and the previous seconds value is kept.
            timeoutSeconds = Integer.parseInt(value);
            Logger2.info(TAG, key + ":" + timeoutSeconds);
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "HttpTimeout".equals(key);
    }

    public int getTimeoutMillis() {
        // Converts seconds to milliseconds, so 300 gives 300,000; the math is in int, so values
        // above 2,147,483 seconds overflow.
        return timeoutSeconds * 1000;
    }

    private void onInit() {
        timeoutSeconds = 300;
    }
}
