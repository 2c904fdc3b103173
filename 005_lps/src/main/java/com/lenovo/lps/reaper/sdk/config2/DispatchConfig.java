/*
 * Keeps, for each network kind (2G, 3G/4G, Wi-Fi) and each priority level, how many events to
 * dispatch and whether dispatch is allowed. update parses a level and a count from a "Dispatch..."
 * value, caps the count at half of ConfigManager's event limit for that level, and stores it under
 * the network named by the key. getDispatchCount and isDispatchAllowed then read the arrays for
 * the current NetworkState type, indexed by Level ordinal.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class DispatchConfig implements ConfigItem {

	private static final String tag = DispatchConfig.class.getSimpleName();
	/**
	 * Default counts indexed by level ordinal: level 0 gets 1 and level 1 gets 20, or 10 on 2G.
	 */
	private static final int[] defaults3G4G = {1, 20};
	private static final int[] defaults2G = {1, 10};
	private static final int[] defaultsWifi = {1, 20};

	/**
	 * By default every level may dispatch on every network.
	 */
	private static final boolean[] defaultsFlagsWifi = {true, true, true};
	private static final boolean[] defaultsFlags3G4G = {true, true, true};
	private static final boolean[] defaultsFlags2G = {true, true, true};
	private boolean[] flags2G;
	private boolean[] flags3G4G;
	private boolean[] flagsWifi;
	private int[] counts2G;
	private int[] counts3G4G;
	private int[] countsWifi;

	/**
	 * Calling reset in the constructor fills all six arrays before first use.
	 */
	public DispatchConfig() {
		this.reset();
	}

	@Override
	public void reset() {
		// copies, so that updates do not overwrite the defaults
		flags2G = defaultsFlags2G.clone();
		flags3G4G = defaultsFlags3G4G.clone();
		flagsWifi = defaultsFlagsWifi.clone();
		counts2G = defaults2G.clone();
		counts3G4G = defaults3G4G.clone();
		countsWifi = defaultsWifi.clone();
	}

	@Override
	public void update(String configKey, String configValue) {
		try {
			String[] numbers = configValue.split("");
			// The first part is the priority level, used as an index into both the limit array and
			// the per-network arrays.
			int lv = Integer.parseInt(numbers[0]);
			int num1 = Integer.parseInt(numbers[1]);
			// A count of zero or less also clears the allow flag, so that level stops dispatching
			// on that network.
			boolean flag = num1 > 0 ? true : false;
			int[] levelEventNums = ConfigManager.getInstance().getLevelEventNums();
			int maxAllow = levelEventNums[lv];
			int realAllow = 0;
			// The count is capped at half of the level's limit: with a limit of 50, a request of
			// 40 becomes 25 and a request of 10 stays 10.
			if (num1 <= maxAllow / 2) {
				realAllow = num1;
			} else {
				realAllow = maxAllow / 2;
			}

			// A negative count is rejected here, and so is a count of 0 when the limit is 0. An
			// out-of-range level already fails at the array lookup above and lands in the catch,
			// so in every case nothing is stored.
			if (realAllow < 0 || realAllow >= levelEventNums[lv] || lv < 0
					|| lv >= levelEventNums.length) {
				Logger2.warn(tag, "Prioriy or Number is illegal");
				return;
			}
			this.setDispatch(configKey, realAllow, flag, lv);
			Logger2.info(tag, configKey + ":" + "Prio:" + lv + " Num:" + realAllow + " Flag:"
					+ flag);
		} catch (Exception e) {
			Logger2.error(tag, e.getMessage() + ". Wrong Value: " + configValue, e);
		}
	}

	/**
	 * Writes into only the one network's arrays chosen by the key; an unknown key changes nothing.
	 */
	private void setDispatch(String configKey, int realAllow, boolean flag, int lv) {
		if (configKey.equals("Dispatch2G")) {
			counts2G[lv] = realAllow;
			flags2G[lv] = flag;
		}
		if (configKey.equals("Dispatch3G4G")) {
			counts3G4G[lv] = realAllow;
			flags3G4G[lv] = flag;
		}
		if (configKey.equals("DispatchWifi")) {
			countsWifi[lv] = realAllow;
			flagsWifi[lv] = flag;
		}
	}

	@Override
	public boolean matches(String configKey) {
		return configKey.equals("Dispatch2G") || configKey.equals("Dispatch3G4G")
				|| configKey.equals("DispatchWifi");
	}

	/**
	 * Network type 2 is Wi-Fi, 3 is 3G/4G and 4 is 2G; any other type, including none, falls back
	 * to the 3G/4G counts.
	 */
	public int getDispatchCount(Level level) {
		// network types: 2 = Wi-Fi, 3 = 3G/4G, 4 = 2G
		switch (NetworkState.getNetworkType()) {
		case 2: {
			return countsWifi[level.ordinal()];
		}
		case 3: {
			return counts3G4G[level.ordinal()];
		}
		case 4: {
			return counts2G[level.ordinal()];
		}
		default: {
			return counts3G4G[level.ordinal()];
		}
		}
	}

	/**
	 * Wi-Fi is checked first, so roaming never blocks Wi-Fi dispatch; on every other network,
	 * roaming blocks all levels.
	 */
	public boolean isDispatchAllowed(Level level) {
		if (NetworkState.getNetworkType() == 2) {
			return flagsWifi[level.ordinal()];
		}

		if (NetworkState.isRoaming()) {
			Logger2.info(tag, "Now is Roaming");
			return false;
		}

		switch (NetworkState.getNetworkType()) {
		case 4: {
			return flags2G[level.ordinal()];
		}
		case 3: {
			return flags3G4G[level.ordinal()];
		}
		case 2: {
			return flagsWifi[level.ordinal()];
		}
		// Type 0 allows dispatch for every level without reading the flags; any other unlisted
		// type refuses it.
		case 0: {
			Logger2.info(tag, "Now is NOTCONCERN");
			return true;
		}

		default: {
			return false;
		}
		}
	}

}
