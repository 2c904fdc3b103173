/*
 * Holds the "SDKEnable" server flag behind ServerConfigStorage.isSdkEnabled; it is true by default
 * and after each reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public class SdkEnabledConfig implements ConfigItem {
    private static final String TAG = SdkEnabledConfig.class.getSimpleName();

    private boolean sdkEnabled;

    public SdkEnabledConfig() {
        onInit();
    }

    @Override
    public void reset() {
        onInit();
    }

    @Override
    public void update(String key, String value) {
        try {
            // parseBoolean yields true only for "true" ignoring case, so any other text, typos
            // included, turns the flag off.
            sdkEnabled = Boolean.parseBoolean(value);
            Logger2.info(TAG, key + ":" + sdkEnabled);
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "SDKEnable".equals(key);
    }

    public boolean getSdkEnabled() {
        return sdkEnabled;
    }

    private void onInit() {
        sdkEnabled = true;
    }
}
