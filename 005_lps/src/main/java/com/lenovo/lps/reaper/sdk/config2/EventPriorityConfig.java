/*
 * Maps a category and key to a priority number taken from "EventPriority" entries, and turns that
 * number into a Level for an event. getPriorityValue looks up the category's map, prefers a
 * category-wide "#Ignore#" entry, and otherwise falls back to DefaultLevel.defaultLevel.
 * getPriority maps the result to LV0 or LV1, and gives LV0 whenever ConfigManager reports the
 * feature is on.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.DefaultLevel;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class EventPriorityConfig implements ConfigItem {

	private static final String tag = EventPriorityConfig.class.getSimpleName();
	/**
	 * The outer map is a ConcurrentHashMap; each per-category map inside it is a plain HashMap
	 * from event key to Integer priority.
	 */
	private ConcurrentHashMap priorityMap = new ConcurrentHashMap();

	@Override
	public void reset() {
		priorityMap.clear();
	}

	@Override
	public void update(String configKey, String configValue) {
		// The split runs outside the try, so a null value throws out of update to the caller
		// instead of being logged.
		String[] numbers = configValue.split("");
		try {
			// A non-numeric first part, or fewer than three parts, is caught and logged, and
			// nothing is stored.
			int priority = Integer.parseInt(numbers[0]);
			String category = numbers[1];
			String key = numbers[2];

			// A repeated category and key replaces the earlier priority.
			if (priorityMap.containsKey(category)) {
				((HashMap) priorityMap.get(category)).put(key, priority);
			} else {

				HashMap hMap = new HashMap();
				hMap.put(key, priority);
				priorityMap.put(category, hMap);
			}
			Logger2.info(tag, configKey + " Prio:" + priority + " " + category + ":" + key);
		} catch (Exception e) {
			Logger2.error(tag, e.getMessage(), e);
		}
	}

	@Override
	public boolean matches(String configKey) {
		return "EventPriority".equals(configKey);
	}

	/**
	 * Only two levels come out: a stored or default value equal to LV0's ordinal gives LV0, and
	 * any other number, such as 2 or -1, gives LV1.
	 */
	public Level getPriority(String category, String key) {
		ConfigManager configManager = ConfigManager.getInstance();
		if (configManager.isFeatureOn()) {
			return Level.LV0;
		} else if (getPriorityValue(category, key) == Level.LV0.ordinal()) {
			return Level.LV0;
		} else {
			return Level.LV1;
		}
	}

	public int getPriorityValue(String category, String key) {
		int defaultLevel = DefaultLevel.defaultLevel;
		Integer obj = null;
		try {
			HashMap hMap = (HashMap) priorityMap.get(category);
			if (hMap == null)
				return defaultLevel;
			// A category-wide "#Ignore#" priority overrides any per-key entry.
			obj = (Integer) hMap.get("#Ignore#");
			if (obj == null)
				obj = (Integer) hMap.get(key);
		} catch (Exception e) {
			// do nothing
		}
		// A category with no map, or a key missing from its map, both give the default level.
		return obj == null ? defaultLevel : obj.intValue();
	}
}
