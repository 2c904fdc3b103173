/*
 * Holds the "LocalUrl" on/off flag that ServerConfigStorage.isLocalUrl reads; it is true by
 * default and after each reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class LocalUrlConfig implements ConfigItem {

    private boolean enabled = true;

    public LocalUrlConfig() {
        onInit();
    }

    @Override
    public void reset() {
        onInit();
    }

    private void onInit() {
        this.enabled = true;
    }

    @Override
    public void update(String key, String value) {
        try {
            // parseBoolean never throws: "true" in any letter case gives true, and anything else,
            // null included, gives false.
            enabled = Boolean.parseBoolean(value);
        } catch (Exception e) {
            Logger2.error("LocalUrlConfig", "", e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "LocalUrl".equals(key);
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
