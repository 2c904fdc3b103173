/*
 * Holds a session interval in milliseconds, 30000 by default, taken from the AddSessionInterval
 * entry, which is given in seconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class SessionIntervalConfig implements ConfigItem{
	private static final String tag = SessionIntervalConfig.class.getSimpleName();
	
	private int sessionInterval = 30000;
	
	@Override
	public final void reset() {
		sessionInterval = 30000;
	}

	@Override
	public final void update(String key, String value) {
		try{
			// The entry is in seconds and stored in milliseconds, so "45" becomes 45000; a value
			// that is not an int is logged and leaves the interval as it was.
			sessionInterval = Integer.parseInt(value) * 1000;
			
			Logger.debugTagged(tag, key + ":" + sessionInterval);
		}
		catch(NumberFormatException e){
			Logger.errorTagged(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public final boolean matches(String key) {
		return "AddSessionInterval".equals(key);
	}
	
	public final int getSessionInterval(){
		return sessionInterval;
	}

}
