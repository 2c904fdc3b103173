/*
 * Holds an integer interval, 360 by default, that is replaced by the parsed value of the
 * AppUpdateInterval entry and restored by reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class AppUpdateConfig implements ConfigItem {
	
	private static final String tag = AppUpdateConfig.class.getSimpleName();
	
	private int updateInterval = 6 * 60;
	
	@Override
	public void reset() {
		updateInterval = 6 * 60;
	}

	@Override
	public void update(String key, String value) {
		try{
			// A value that does not parse as an int, null included, is logged and leaves the
			// previous interval in place.
			updateInterval = Integer.parseInt(value);
			
			Logger.debugTagged(tag, key + ":" + updateInterval);
		}
		catch(NumberFormatException e){
			Logger.errorTagged(tag, "Wrong Value: " + value, e);
		}

	}

	@Override
	public boolean matches(String key) {
		return "AppUpdateInterval".equals(key);
	}
	
	public int getUpdateInterval(){
		return updateInterval;
	}

}
