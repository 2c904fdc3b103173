package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.ServerHostList;

/**
 * ServerIp configuration; the value holds the addresses separated by \u0001.
 */
public final class ServerIpConfig implements ConfigItem {

	/** default server ip list */
	public String[] serverIps;

	public ServerIpConfig() {
		onInit();
	}

	@Override
	public void reset() {
		onInit();
	}

	@Override
	public void update(String key, String value) {
		try {
			this.serverIps = value.split("\u0001");
			Logger2.info("ServerIpConfig", "serverIps is ok!");
		} catch (Exception e) {
			Logger2.error("ServerIpConfig", "", e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "ServerIp".equals(key);
	}

	private void onInit() {
		this.serverIps = ServerHostList.addresses;
	}

	public String[] getServerIps() {
		return this.serverIps;
	}
}
