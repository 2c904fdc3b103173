/*
 * Builds a two-level map, from category to key to value, out of "EventNotSend" entries, and
 * answers whether an event with a given category, key and number should still be sent. An entry
 * whose key is "#Ignore#" covers every key of its category, and a stored value of "#Ignore#"
 * covers every number. reset empties the map.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public class EventNotSendConfig implements ConfigItem {

	private static final String tag = EventNotSendConfig.class.getSimpleName();
	/**
	 * Maps each category to a HashMap of key to value strings; the stored values are later
	 * compared as text against numbers.
	 */
	private Map ignoreMap = new HashMap();

	@Override
	public void reset() {
		this.ignoreMap.clear();
	}

	@Override
	public void update(String configKey, String configValue) {
		try {
			// A value needs at least three parts; with fewer, an ArrayIndexOutOfBoundsException is
			// caught and logged, and nothing is stored.
			String[] numbers = configValue.split("");
			String category = numbers[0];
			String key = numbers[1];
			String value = numbers[2];
			// The first entry for a category creates its inner map; later entries add to it, and a
			// repeated key overwrites the earlier value.
			if (ignoreMap.get(category) == null) {
				Map map = new HashMap();
				map.put(key, value);
				ignoreMap.put(category, map);
			} else {
				((HashMap) ignoreMap.get(category)).put(key, value);
			}
			if (Logger2.isEnabled())
				Logger2.info(tag, "No Report Event: " + category + ":" + key + ":" + value);
		} catch (Exception e) {
			Logger2.error(tag, e.getMessage(), e);
		}
	}

	@Override
	public boolean matches(String configKey) {
		return "EventNotSend".equals(configKey);
	}

	/**
	 * Returns false only when the category has a map, that map holds the key or a "#Ignore#" key,
	 * and the stored value matches num; in every other case the event is sent.
	 */
	public boolean shouldSend(String category, String key, double num) {
		Map map = (HashMap) ignoreMap.get(category);
		if (hasMap(map)) {
			if (hasIgnore(key, map)) {
				if (matchesValue(key, num, map)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean hasMap(Map map) {
		if (map != null)
			return true;
		else
			return false;
	}

	private boolean matchesValue(String key, double num, Map map) {
		// A category-wide "#Ignore#" entry takes precedence: when it is present, the key's own
		// entry is not consulted.
		String ignore = (String) map.get("#Ignore#");
		String value = (String) map.get(key);
		try {
			if (ignore != null) {
				// num is compared through String.valueOf(double), so a stored "5" never matches
				// 5.0, whose text is "5.0"; stored numbers must be written with their decimal
				// part.
				if (ignore.equals("#Ignore#") || ignore.equals(String.valueOf(num))) {
					return true;
				}
			} else if (value != null) {
				if (value.equals("#Ignore#") || value.equals(String.valueOf(num))) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private boolean hasIgnore(String key, Map map) {
		return map.containsKey("#Ignore#") ? true : map.containsKey(key);
	}
}
