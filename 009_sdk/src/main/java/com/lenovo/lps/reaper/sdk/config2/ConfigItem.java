package com.lenovo.lps.reaper.sdk.config2;

/**
 * it is the interface of the config item
 * 
 * Config items handle their own exceptions.
 */
public interface ConfigItem {
	/**
	 * reset the specific values to default values
	 */
	void reset();
	
	/**
	 * set the value
	 */
	public void update(String key, String value);
	
	/**
	 * if current config item can process the "key" in the downloaded config
	 */
	public boolean accepts(String key);
}
