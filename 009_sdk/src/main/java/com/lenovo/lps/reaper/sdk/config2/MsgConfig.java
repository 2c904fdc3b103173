package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * This class wraps the MsgEnable and MsgNeedElapsed config items.
 * 
 * The value for MsgNeedElapsed is given in minutes.
 */
class MsgConfig implements ConfigItem{

	private static final String tag = MsgConfig.class.getSimpleName();
	
	private long msgElapsedMs = 20 * 60 * 1000; // default 20 minutes in ms
	private boolean msgEnabled = true;
	
	@Override
	public final void reset() {
		msgElapsedMs = 20 * 60 * 1000;
		msgEnabled = true;
	}

	@Override
	public final void update(String key, String value) {
		try{
			if(key.equals("MsgEnable")){
				msgEnabled = Boolean.parseBoolean(value);
				
				Logger.debugTagged(tag, key + " : " + msgEnabled);
			}
				
			else if(key.equals("MsgNeedElapsed")){
				msgElapsedMs = Long.parseLong(value) * 60 * 1000;
				
				Logger.debugTagged(tag, key + " : " + msgElapsedMs);
			}
		}
		catch(Exception e){
			Logger.errorTagged(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public final boolean accepts(String key) {
		if(key.equals("MsgEnable")|| key.equals("MsgNeedElapsed"))
			return true;
		
		return false;
	}
	
	/**
	 * @return
	 * The value of the config MsgEnable
	 */
	public final boolean isMsgEnabled(){
		return msgEnabled;
	}
	
	/**
	 * @return
	 * The value of the config MsgNeedElapsed in milliseconds
	 */
	public final long getMsgElapsed(){
		return msgElapsedMs;
	}
}
