/*
 * Holds the list of config server hosts, starting from and reset to DefaultServerHosts.addresses;
 * a "ConfigServerIp" value replaces the list by being split into parts.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.DefaultServerHosts;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class ConServerIpConfig implements ConfigItem {

	/**
	 * Until an update, this is the same array object as DefaultServerHosts.addresses, and getIps
	 * returns that reference rather than a copy.
	 */
	private String[] ips = DefaultServerHosts.addresses;

	@Override
	public void reset() {
		ips = DefaultServerHosts.addresses;
	}

	@Override
	public void update(String key, String value) {
		try {
			// A null value throws NullPointerException, which is caught and logged, so the
			// previous list stays.
			ips = value.split("");
		} catch (Exception e) {
			Logger2.error("ConServerIpConfig", "", e);
		}
	}

	@Override
	public boolean matches(String key) {
		return "ConfigServerIp".equals(key);
	}

	public String[] getIps() {
		return ips;
	}

}
