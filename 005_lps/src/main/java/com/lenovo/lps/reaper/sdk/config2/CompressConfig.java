/*
 * Decides whether an event is compressed before sending, using a separate threshold for each kind
 * of network. update sends the three "Compress..." keys to their thresholds; shouldCompress picks
 * the threshold for NetworkState.getNetworkType() and compares the event's compress value with it.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class CompressConfig implements ConfigItem {

	private static final String tag = CompressConfig.class.getSimpleName();
	private int compress2G;
	private int compress3G4G;
	private int compressWifi;

	/**
	 * reset sets the starting thresholds: 2 for 2G, 2 for 3G/4G and 3 for Wi-Fi.
	 */
	public CompressConfig() {
		this.reset();
	}

	@Override
	public void reset() {
		compress2G = 2;
		compress3G4G = 2;
		compressWifi = 3;
	}

	@Override
	public void update(String configKey, String configValue) {
		try {
			int num = Integer.parseInt(configValue);
			if (configKey.equals("Compress2G")) {
				compress2G = num;
			} else if (configKey.equals("Compress3G4G")) {
				compress3G4G = num;
			} else {
				compressWifi = num;
			}
			Logger2.info(tag, configKey + ":" + num);
		} catch (Exception e) {
			Logger2.error(tag, "Wrong Value: " + configValue, e);
		}
	}

	@Override
	public boolean matches(String configKey) {
		return "Compress2G".equals(configKey) || "Compress3G4G".equals(configKey)
				|| "CompressWifi".equals(configKey);
	}

	/**
	 * A threshold of zero or less turns compression off for that network. For example, on Wi-Fi
	 * with the default 3, an eventCompress of 3 compresses and 2 does not; unknown network types
	 * never compress.
	 */
	public boolean shouldCompress(int eventCompress) {
		// network types: 2 = Wi-Fi, 3 = 3G/4G, 4 = 2G
		switch (NetworkState.getNetworkType()) {
		case 4: {
			return compress2G > 0 ? eventCompress >= compress2G : false;
		}
		case 3: {
			return compress3G4G > 0 ? eventCompress >= compress3G4G : false;
		}
		case 2: {
			return compressWifi > 0 ? eventCompress >= compressWifi : false;
		}
		default: {
			return false;
		}
		}
	}

}
