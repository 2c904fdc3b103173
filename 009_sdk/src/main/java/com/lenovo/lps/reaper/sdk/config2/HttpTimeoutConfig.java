/*
 * Holds the HTTP timeout in seconds, 20 by default, set from the HttpTimeout entry and reported in
 * milliseconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class HttpTimeoutConfig implements ConfigItem {
	
	private static final String tag = HttpTimeoutConfig.class.getSimpleName();
	
	private int httpTimeoutSeconds = 20;
	
	@Override
	public void reset() {
		httpTimeoutSeconds = 20;
	}

	@Override
	public void update(String key, String value) {
		try{
			// Text that is not an int, null included, is logged and the previous timeout is kept.
			httpTimeoutSeconds = Integer.parseInt(value);
			
			Logger.debugTagged(tag, key + ":" + httpTimeoutSeconds);
		}
		catch(NumberFormatException e){
			Logger.errorTagged(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean accepts(String key) {
		return "HttpTimeout".equals(key);
	}
	
	/**
	 * Returns the timeout in milliseconds.
	 */
	public int getHttpTimeout(){
		// Example: the default 20 seconds is returned as 20000.
		return httpTimeoutSeconds * 1000;
	}
}
