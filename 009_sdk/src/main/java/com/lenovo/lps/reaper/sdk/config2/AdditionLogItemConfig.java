/*
 * Holds one on/off setting, on by default, that is set from the AdditionLogItemConfig entry and
 * turned back on by reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class AdditionLogItemConfig implements ConfigItem {
	
	private static final String tag = AdditionLogItemConfig.class.getSimpleName();
	
	private boolean enabled = true;
	
	@Override
	public void reset() {
		enabled = true;
	}

	@Override
	public void update(String key, String value) {
		try{
			// Boolean.parseBoolean does not throw: only "true" in any case gives true, so any
			// other text, null included, turns the setting off.
			enabled = Boolean.parseBoolean(value);
			
			Logger.debugTagged(tag, key + ":" + value);
		}
		catch(Exception e){
			Logger.errorTagged(tag, e.getMessage(), e);
		}

	}

	@Override
	public boolean accepts(String key) {
		return "AdditionLogItemConfig".equals(key);
	}
	
	public boolean isEnabled(){
		return enabled;
	}

}
