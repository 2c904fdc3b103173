/*
 * Holds the "ServerUrl" server setting, which falls back to FsrUrl.fsrUrl at construction and on
 * each reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.FsrUrl;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class ServerUrlConfig implements ConfigItem {

    private String serverUrl;

    public ServerUrlConfig() {
        onInit();
    }

    @Override
    public void reset() {
        onInit();
    }

    private void onInit() {
        this.serverUrl = FsrUrl.fsrUrl;
    }

    @Override
    public void update(String key, String value) {
        try {
            // Any string, empty included, replaces the default unchanged; because applyConfigEntry
            // splits values on commas, a URL containing commas arrives here as its last piece.
            this.serverUrl = value;
        } catch (Exception e) {
            Logger2.error("ServerUrlConfig", "", e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "ServerUrl".equals(key);
    }

    public String getServerUrl() {
        return this.serverUrl;
    }
}
