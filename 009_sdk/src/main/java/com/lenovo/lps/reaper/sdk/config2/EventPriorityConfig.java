package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.LogLevel;
import com.lenovo.lps.reaper.sdk.util.LogLevels;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * This class contains a group of configuration for priority of event category.
 * Priority is used to determe whether an event would been dispatched to network.
 * 
 */
class EventPriorityConfig implements ConfigItem {
	private static final String tag = EventPriorityConfig.class.getSimpleName();
	
	/**
	 * Priority per category and action.
	 */
	private ConcurrentHashMap priorityMap;

	public EventPriorityConfig() {
		priorityMap = new ConcurrentHashMap();
	}
	
	/**
	 * {
	 *	 	'Category': {
	 * 			'Action': 	0
	 * 			'#Ignore#':	0 //Ignore Action if present
	 * 		}
	 * }
	 */
	@Override
	public final void reset() {
		priorityMap.clear();
	}

	@Override
	public void update(String key, String value) {
		String[] params = value.split("");
		try {
			int priority = Integer.parseInt(params[0]);
			String categoryType = params[1];
			String actionName = params[2];
			if(priorityMap.containsKey(categoryType)){ 
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> innerMap = (HashMap<String, Integer>) priorityMap.get(categoryType);
				innerMap.put(actionName, priority);
			}
			else{
				HashMap<String, Integer> innerMap = new HashMap<String, Integer>();
				innerMap.put(actionName, priority);
				priorityMap.put(categoryType, innerMap);
			}

			Logger.debugTagged(tag, key + " Prio:" + priority + " " + categoryType + ":" + actionName);
		} catch (Exception e) { 
			// Make sure Wrong Log level Value would not effect the others
			Logger.errorTagged(tag, e.getMessage(), e);
		}
	}

	@Override
	public final boolean accepts(String key) {
		return "EventPriority".equals(key);
	}	
	
	/**
	 * Returns LV1 if the priority configured for <i>categoryType</i> and <i>actionName</i> is LV1, otherwise LV0.
	 */
	public final LogLevel getPriorityLevel(String categoryType, String actionName) {
		int level= lookupPriority(categoryType, actionName);
		return level == LogLevel.LV1.ordinal() ? LogLevel.LV1: LogLevel.LV0;
	}

	private int lookupPriority(String categoryType, String actionName) {
		Object priority = null;
		int DEFAULT = LogLevels.logLevel;
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Integer> innerMap = (HashMap<String, Integer>) priorityMap.get(categoryType);
			if (innerMap == null) {
				return DEFAULT;
			} else {
				priority = innerMap.get("#Ignore#");
				if (priority == null) {
					priority = innerMap.get(actionName);
				}

			}
		} catch (Exception e) {
		}

		if (priority == null) {
			priority = DEFAULT;
		}

		return ((Integer) priority).intValue();		
	}
}
