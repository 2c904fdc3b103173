/*
 * Keeps the server URL for the key "ServerUrl", starting from DefaultServerUrl.SERVER_URL and
 * returning to it on reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.util.DefaultServerUrl;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class ServerUrlConfig implements ConfigItem {
    private String serverUrl;

    public ServerUrlConfig() {
        this.serverUrl = DefaultServerUrl.SERVER_URL;
    }

    public final boolean accepts(String key) {
        return "ServerUrl".equals(key);
    }

    public final void reset() {
        this.serverUrl = DefaultServerUrl.SERVER_URL;
    }

    // Only HTTPS URLs replace the default.
    public final void update(String key, String value) {
        try {
            if (!TextUtils.isEmpty(value) && value.startsWith("https://")) {
                this.serverUrl = value;
            }
        } catch (Exception e) {
            Logger2.logException("ServerUrlConfig", "", e);
        }
    }

    public final String getServerUrl() {
        return this.serverUrl;
    }
}
