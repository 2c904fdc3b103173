/*
 * Keeps a dispatch count and an allow flag for each priority on each of three network types (2G,
 * 3G/4G and Wifi), indexed by LogLevel ordinal. reset fills them from the static defaults, and
 * update changes one priority slot from a server entry. getDispatchCount and isDispatchAllowed
 * read the slot for the current NetworkState type, and roaming blocks all dispatch.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.sysinfo.NetworkState;
import com.lenovo.lps.reaper.sdk.util.LogLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class DispatchConfig implements ConfigItem {
	private static final String tag = DispatchConfig.class.getSimpleName();
	
	/**
	 * These defaults are used when they are not loaded from server or local cache.
	 */
	private static final int[] defaultDispatch3G4G = {1, 20};
	private static final int[] defaultDispatch2G = {1, 20};
	private static final int[] defaultDispatchWifi = {1, 1};
	
	private static final boolean[] defaultWifiFlags = {true, true, true};
	private static final boolean[] default3G4GFlags = {true, true, true};
	private static final boolean[] default2GFlags = {true, true, true};
	
	/**
	 * Number of events per priority at which a batch is dispatched, per network type.
	 */
	private int[] dispatch2G;
	private int[] dispatch3G4G;
	private int[] dispatchWifi;
	
	/**
	 * Whether dispatch is allowed, indexed by priority ordinal.
	 */
	private boolean[] flagsWifi;
	private boolean[] flags3G4G;
	private boolean[] flags2G;

	public DispatchConfig() {
		this.reset();
	}

	/* (non-Javadoc)
	 * @see com.lenovo.lps.reaper.sdk.config2.ConfigItem#reset()
	 */
	@Override
	public final void reset() {
		// The defaults are cloned so that later writes in update change only this instance's
		// arrays and never the shared static defaults.
		flags2G = default2GFlags.clone();
		flags3G4G = default3G4GFlags.clone();
		flagsWifi = defaultWifiFlags.clone();
		
		dispatch2G = defaultDispatch2G.clone();
		dispatch3G4G = defaultDispatch3G4G.clone();
		dispatchWifi = defaultDispatchWifi.clone();
	}

	/**
	 * The value holds the priority level and the number of events.
	 * A number of zero or less disables dispatch for that level.
	 */

	@Override
	public void update(String key, String value) {
		try {
			String[] params = value.split("");
			int priority = Integer.parseInt(params[0]);
			int number = Integer.parseInt(params[1]);
			boolean flag = number > 0 ? true : false;
			
			int[] eventNums = ConfigManager.getInstance().getEventNums();
			
			// Caps the count at half the event number that ConfigManager holds for that priority;
			// for example, with 20 events configured, a requested 15 becomes 10.
			if (number >= eventNums[priority] / 2)
				number = eventNums[priority] / 2;

			// After the cap, the upper bound rejects only when the configured event number is zero
			// or less; negative counts are rejected, so only a count of exactly zero is stored
			// with its flag false.
			if (number < 0 || number >= eventNums[priority]
					|| priority < 0 || priority >= eventNums.length) {
				Logger.warningTagged(tag, "Prioriy or Number is illegal");
				return;
			}

			// Only the arrays of the matching key change; a key that matches none of the three
			// changes nothing but is still logged.
			if (key.equals("Dispatch2G")) {
				dispatch2G[priority] = number;
				flags2G[priority] = flag;
			}

			if (key.equals("Dispatch3G4G")) {
				dispatch3G4G[priority] = number;
				flags3G4G[priority] = flag;
			}

			if (key.equals("DispatchWifi")) {
				dispatchWifi[priority] = number;
				flagsWifi[priority] = flag;
			}
			Logger.debugTagged(tag, key + ":Prio:" + priority + " Num:"
					+ number + " Flag:" + flag);
		} catch (Exception e) {
			Logger.errorTagged(tag, e.getMessage() + ". Wrong Value: " + value, e);
		}

	}

	@Override
	public final boolean accepts(String key) {
		if (key.equals("Dispatch2G") || key.equals("Dispatch3G4G")
				|| key.equals("DispatchWifi"))
			return true;

		return false;
	}
	
	public final int getDispatchCount(LogLevel p){
		int index = p.ordinal();
		// Network types other than the three listed fall back to the 3G/4G counts.
		switch (NetworkState.getNetworkType()) {
		case 4: // 2G
			return dispatch2G[index];
		case 3: // 3G/4G
			return dispatch3G4G[index];
		case 2: // Wifi
			return dispatchWifi[index];
		default:
			return dispatch3G4G[index];
		}
	}
	
	public final boolean isDispatchAllowed(LogLevel l){
		// Roaming is checked first and denies every level, whatever the flags say.
		if (NetworkState.isRoaming()) {
			Logger.debugTagged(tag, "Now is Roaming");
			return false;
		}
		
		int index = l.ordinal();
		switch (NetworkState.getNetworkType()) {
		// Type 0 allows every level, while any other type not listed ends at the final false.
		case 0:
			Logger.debugTagged(tag, "Now is NOTCONCERN");
			return true;
		case 4: // 2G
			return flags2G[index];
		case 3: // 3G/4G
			return flags3G4G[index];
		case 2: // Wifi
			return flagsWifi[index];
		}
			
		return false;
	}
}
