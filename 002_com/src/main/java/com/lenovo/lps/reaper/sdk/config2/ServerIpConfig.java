package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.DefaultServerIps;
import com.lenovo.lps.reaper.sdk.util.FileUtils;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class ServerIpConfig implements ConfigItem {
    private String[] serverIps;

    public ServerIpConfig() {
        this.serverIps = DefaultServerIps.SERVER_IPS;
    }

    public final boolean accepts(String key) {
        return "ServerIp".equals(key);
    }

    public final void reset() {
        this.serverIps = DefaultServerIps.SERVER_IPS;
    }

    public final void update(String key, String value) {
        try {
            // Addresses are separated by the \u0001 control character.
            String[] ips = value.split("\u0001");
            if (ips != null && ips.length > 0 && FileUtils.isValidIpList(ips)) {
                this.serverIps = ips;
                Logger2.info("ServerIpConfig", "serverIps is ok!");
            }
        } catch (Exception e) {
            Logger2.logException("ServerIpConfig", "", e);
        }
    }

    public final String[] getServerIps() {
        return this.serverIps;
    }
}
