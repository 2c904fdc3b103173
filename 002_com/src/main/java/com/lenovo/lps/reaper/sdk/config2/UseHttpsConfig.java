/*
 * Holds the HTTPS switch for the key "UseHttps"; it is true by default and after reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

public final class UseHttpsConfig implements ConfigItem {
    private boolean useHttps;

    public UseHttpsConfig() {
        this.useHttps = true;
    }

    public final boolean matches(String key) {
        return "UseHttps".equals(key);
    }

    public final void reset() {
        this.useHttps = true;
    }

    public final void update(String key, String value) {
        try {
            // Any text other than "true" in any letter case, such as "1", switches HTTPS off.
            this.useHttps = Boolean.parseBoolean(value);
        } catch (Exception e) {
        }
    }

    public final boolean isUseHttps() {
        return this.useHttps;
    }
}
