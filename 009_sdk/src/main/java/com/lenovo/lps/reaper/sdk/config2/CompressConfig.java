package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.sysinfo.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * 
 * This class contains compress configuration for report.
 * Define when to compress a batch of events and post compressed bytes data to server
 * 
 */
public final class CompressConfig implements ConfigItem {
	private static final String tag = CompressConfig.class.getSimpleName();
	
	/**
	 * Minimum number of events in a batch before it is compressed, per network type.
	 * A value of zero or less disables compression on that network.
	 */
	private int compress2G;
	private int compress3G4G;
	private int compressWifi;

	public CompressConfig(){
		this.reset();
	}
	
	/* (non-Javadoc)
	 * @see com.lenovo.lps.reaper.sdk.config2.ConfigItem#reset()
	 */
	@Override
	public final void reset() {
		compress2G = 2;
		compress3G4G = 2;
		compressWifi = 3;
	}

	/* (non-Javadoc)
	 * @see com.lenovo.lps.reaper.sdk.config2.ConfigItem#update(java.lang.String, java.lang.String)
	 */
	public void update(String key, String value) {
		try{
			int valueInt = Integer.parseInt(value);
			
			if(key.equals("Compress2G"))
				compress2G = valueInt;
			else if (key.equals("Compress3G4G"))
				compress3G4G = valueInt;
			else
				compressWifi = valueInt;

			Logger.debugTagged(tag, key + ":"  + valueInt);
		}
		catch(Exception e){
			Logger.errorTagged(tag, "Wrong Value: " + value, e);
		}
	}

	/* (non-Javadoc)
	 * @see com.lenovo.lps.reaper.sdk.config2.ConfigItem#accepts(java.lang.String)
	 */
	public boolean accepts(String key) {
		return "Compress2G".equals(key) || "Compress3G4G".equals(key) || "CompressWifi".equals(key);
	}
	
	/**
	 * Determines whether a batch with the given number of events should be compressed
	 * on the current network.
	 */
	public final boolean shouldCompress(int eventSize){
		switch(NetworkState.getNetworkType()){
		case 4: // 2G
			if(compress2G > 0)
				return eventSize >= compress2G;
			return false;
		
		case 3: // 3G/4G
			if(compress3G4G > 0)
				return eventSize >= compress3G4G;
			return false;
			
		case 2: // Wifi
			if(compressWifi > 0)
				return eventSize >= compressWifi;
			return false;
		}
		
		return false;
	}
	
}
