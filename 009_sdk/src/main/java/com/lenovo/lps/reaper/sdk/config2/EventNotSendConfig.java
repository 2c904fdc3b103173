/*
 * Keeps a two-level map from category to event name to event value, filled by EventNotSend entries
 * and emptied by reset. shouldSend looks up the event's category and lets matchesIgnoreRule decide
 * whether a stored rule matches the event name and value.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * EventNotSend: the value holds category, event name and event value.
 * 
 * Matching events are not sent to the server. An event name of '#Ignore#' matches every event
 * of the category, and an event value of '#Ignore#' matches every value.
 */
class EventNotSendConfig implements ConfigItem {
	private static final String tag = EventNotSendConfig.class.getSimpleName();
	
	@SuppressWarnings("rawtypes")
	private Map ignoreRules;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EventNotSendConfig(){
		ignoreRules = new HashMap();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void reset() {
		ignoreRules.clear();
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public final void update(String key, String value) {
		try{
			String[] params = value.split("");
			// An entry with fewer than three parts throws at this indexing and is logged, leaving
			// the rules unchanged.
			String categoryName = params[0];
			String eventName = params[1];
			String eventValue = params[2];
			
			// A new category gets its own inner map; a later entry with the same category and
			// event name replaces the stored value.
			if(ignoreRules.get(categoryName) == null){
				Map<String, String> innerMap = new HashMap<String, String>();
				innerMap.put(eventName, eventValue);
				ignoreRules.put(categoryName, innerMap);
			}
			else{
				Map<String, String> innerMap = (HashMap<String, String>) ignoreRules.get(categoryName);
				innerMap.put(eventName, eventValue);
			}
			
			if(Logger.isVerbose()){
				Logger.debugTagged(tag, "No Report Event: " + categoryName + ":" + eventName + ":"  + eventValue);
			}
		}
		catch(Exception e){
			Logger.errorTagged(tag, e.getMessage(), e);
		}
	}

	@Override
	public final boolean accepts(String key) {
		return "EventNotSend".equals(key);
	}
	
	public final boolean shouldSend(String categoryName, String eventName, double value){
		@SuppressWarnings("rawtypes")
		HashMap map = (HashMap) ignoreRules.get(categoryName);
		
		boolean shouldIgnore = false;
		
		if (map != null) {
			// A category with a '#Ignore#' name rule always goes on to matchesIgnoreRule;
			// otherwise only an exact event name match does.
			shouldIgnore = map.containsKey("#Ignore#") ? true : map.containsKey(eventName);
			
			if(shouldIgnore)
				shouldIgnore = matchesIgnoreRule(eventName, value, map);
		}
		
		return !shouldIgnore;
	}
	
	@SuppressWarnings("unchecked")
	private static boolean matchesIgnoreRule(String eventName, double value, @SuppressWarnings("rawtypes") Map map) {
		String ignoreAll = (String) map.get("#Ignore#");	// Rule for all events of the category, takes precedence
		String ignoreSingle = (String) map.get(eventName);	// Rule for this event name
		
		try{
			// When a '#Ignore#' name rule exists its result is final, so a non-matching all-events
			// value returns false even if an event-specific rule would match.
			if(ignoreAll != null){
				// The value is compared as text from String.valueOf(double), so 3 is seen as "3.0"
				// and a rule stored as "3" does not match it.
				if(ignoreAll.equals("#Ignore#") || ignoreAll.equals(String.valueOf(value)))
					return true;
				else
					return false;
			}
			
			if(ignoreSingle != null){
				if(ignoreSingle.equals("#Ignore#") || ignoreSingle.equals(String.valueOf(value)))
					return true;
				else
					return false;
			}
			
			return false;
		}
		catch(Exception e){
			return false;
		}
	}
}
