/*
 * Reads the host app's manifest meta-data once through load and turns each entry into a typed,
 * range-checked setting held in this object, with interval entries converted from minutes to
 * milliseconds. load must run before any getter, because it stores the Context that the lazy
 * version lookups use. The loaders run in a fixed order inside one try block, so an exception from
 * one of them, such as a missing application token, skips every loader after it. Those later
 * fields then keep their declared defaults. Setters let callers replace the token, channel and
 * version values after loading.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Utils;

public final class AppConfig{
	/**
	 * Kept from load for the version lookups. Before load it is null, and the resulting
	 * NullPointerException is caught and logged there, giving null or -1.
	 */
	private Context context;
	private boolean autoDispatchData;
	private boolean forceUpdateConfig;
	private String appVersionName;
	/**
	 * -1 marks "not yet read", and getAppVersionCode looks the code up only while the field holds
	 * this value.
	 */
	private int versionCode = -1; 
	private String appToken;
	private String channel;
	private String sdkVersion;
	/**
	 * Stays true unless a no-traffic window is configured and has not yet passed since install.
	 */
	private boolean permitTraffic = true;
	private boolean testMode;
	private boolean customDispatch;
	private boolean screenOffNoTraffic;
	private boolean disabledSaveEvents = true;
	private int eventCacheSize;
	private boolean initialEvent = false;
	private long reportInterval;
	private long flushInterval;
	private long taskInterval;
	private int dbStorageNum;
	private int sendType=0;
	private boolean evcryption = false;
	private boolean zukDevice = false;
	/**
	 * Both levels default to 600. loadLevelEventNums overwrites entries in place, and
	 * getLevelEventNums hands out copies.
	 */
	private int[] levelEventNums = new int[] { 600, 600 };

	public void load(Context conext){
		this.context = conext;
		try{
			PackageManager pm = context.getPackageManager();
			// GET_META_DATA is needed for metaData to be filled; without it the check below fails
			// and nothing is loaded.
			ApplicationInfo ai =
				pm.getApplicationInfo(conext.getPackageName(), PackageManager.GET_META_DATA);
			// With no meta-data at all, every setting keeps its field default, and appToken and
			// channel stay null.
			if(ai.metaData != null){
				loadAutoDispatchData(ai);
				
				 loadLevelEventNums(ai);
				 
				// Throws when no token is configured. Because the catch below encloses all loader
				// calls, channel and every setting loaded after this line then keep their
				// defaults, while the auto-dispatch flag and level counts read above are kept.
				loadApplicationToken(ai);
				
				loadChannel(ai);
				
				loadSdkVersion();
				
				loadForceUpdate(ai);
				
				loadTestMode(ai);
				
				loadCustomDispatch(ai);
				
				loadScreenOffNoTraffic(ai);
				
			    loadDisabledSaveEvents(ai);
			    
			    loadEventCacheSize(ai);
			    
			    loadInitialEvent(ai);
			    
			    // Can throw NameNotFoundException, which also stops the loaders after it.
			    loadTrafficPermission(conext, pm, ai);
			    
			    loadReportInterval(ai);
			    
			    loadFlushInterval(ai);
			    
			    loadTaskInterval(ai);

			    loadSendType(ai);
			    
			    loadDbStorageNum(ai);
			    
			    loadEvcryption(ai);
			    loadZukDevice(ai);
			}
		}catch(Exception e){
			// Failures are only logged; load returns normally, and callers cannot tell that
			// loading stopped early.
			Logger.e(e.getMessage());
		}
	}
	
	private void loadTrafficPermission(Context context, PackageManager pm, ApplicationInfo ai) throws PackageManager.NameNotFoundException {
		final int daysOfNoTraffic = ai.metaData.getInt("lenovo:daysOfNoTraffic", 0);
		// Zero or negative skips the package lookup and leaves permitTraffic at true.
		if(daysOfNoTraffic > 0) {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			Logger2.d(AppConfig.class.getSimpleName(), "packageInfo.firstInstallTime: " + pi.firstInstallTime);
			// The long literal keeps the product from overflowing int past about 24 days. For
			// example, 3 days gives 259200000 ms, and traffic is permitted only once strictly more
			// than that has passed since first install.
			permitTraffic = System.currentTimeMillis() - pi.firstInstallTime > daysOfNoTraffic*86400000L;
			Logger.i("config: daysOfNoTraffic=" + daysOfNoTraffic + ", isPermitTraffic=" + permitTraffic);
		}
	}
	
	private void loadScreenOffNoTraffic(ApplicationInfo ai) {
		screenOffNoTraffic  = ai.metaData.getBoolean("lenovo:isScreenOffNoTraffic", false);
		if (screenOffNoTraffic) {
			Logger.i("config: isScreenOffNoTraffic="+screenOffNoTraffic);
		}
	}
	
	private void loadDisabledSaveEvents(ApplicationInfo ai) {
		// Defaults to true, and only the non-default false is logged.
		disabledSaveEvents  = ai.metaData.getBoolean("lenovo:isDisabledSaveEvents", true);
		if (!disabledSaveEvents) {
			Logger.i("config: isDisabledSaveEvents="+disabledSaveEvents);
		}
	}
	
	private void loadEventCacheSize(ApplicationInfo ai) {
		// Defaults to 1. Zero or negative values become 0, and only positive ones are logged.
		eventCacheSize  = ai.metaData.getInt("lenovo:eventCacheSize", 1);
		if (eventCacheSize > 0) {
			Logger.i("config: eventCacheSize="+eventCacheSize);
		} else {
			eventCacheSize = 0;
		}
	}
	
	private void loadReportInterval(ApplicationInfo ai) {
		int reportInterval  = ai.metaData.getInt("lenovo:reportInterval", 60);
		// Widened to long before multiplying, so the default 60 minutes gives 3600000 ms.
		this.reportInterval = (long)reportInterval * 60L * 1000L;
	}
	
	private void loadFlushInterval(ApplicationInfo ai) {
		int flushInterval  = ai.metaData.getInt("lenovo:flushInterval", 1);
		// The default 1 minute gives 60000 ms.
		this.flushInterval =  (long)flushInterval * 60L * 1000L;
	}
	
	private void loadTaskInterval(ApplicationInfo ai) {
		 taskInterval  = ai.metaData.getInt("lenovo:taskInterval", 10);
		 // Clamped to 0..1440 minutes (one day) before conversion. So 2000 becomes 1440 and then
		 // 86400000 ms, and the default 10 becomes 600000 ms.
		 if (this.taskInterval >= 24*60) 
			 this.taskInterval = 24*60;
		 if (this.taskInterval <= 0) 
			 this.taskInterval = 0;
		// Reads the clamped minute count back from the field and overwrites it with milliseconds.
		this.taskInterval = taskInterval * 60L * 1000L;
	}
	
	private void loadSendType(ApplicationInfo ai) {
		// Stored as given; only setSendType limits the value to 0..3.
		sendType  = ai.metaData.getInt("lenovo:sendType", 0);
	    Logger.i("needSingleSend = "+sendType);
	}

	private void loadDbStorageNum(ApplicationInfo ai) {
		dbStorageNum  = ai.metaData.getInt("lenovo:dbStorageNum", 10000);
		// Clamped to 2000..100000. The default 10000 passes through, 500 becomes 2000, and 250000
		// becomes 100000.
		if (dbStorageNum <= 2000){
            		dbStorageNum = 2000;
          	}
         	if(dbStorageNum >= 100000){
             		dbStorageNum = 100000;
          	}
	}
	
	private void loadEvcryption(ApplicationInfo ai) {
		evcryption  = ai.metaData.getBoolean("lenovo:evcryption", false);
	}
	private void loadZukDevice(ApplicationInfo ai) {
		// Taken from the device's sanitized manufacturer string, not from meta-data, and compared
		// exactly and case-sensitively with a fixed name.
		zukDevice = "ZUK".equals(Utils.sanitizeText(Build.MANUFACTURER));
	}

	private void loadInitialEvent(ApplicationInfo ai) {
		initialEvent  = ai.metaData.getBoolean("lenovo:isInitialEvent", false);
		if (!initialEvent) { 
			Logger.i("config: isInitialEvent="+initialEvent);
		}
	}
	
	private void loadCustomDispatch(ApplicationInfo ai) {
		// Bundle.getBoolean without a default yields false when the key is absent or holds a
		// non-boolean; the same holds for the other flags read this way.
		customDispatch = ai.metaData.getBoolean("lenovo:isCustomDispatch");
		if (customDispatch) {
			Logger.i("config: isCustomDispatch="+customDispatch);
		}
	}
	private void loadTestMode(ApplicationInfo ai) {
		testMode = ai.metaData.getBoolean("lenovo:isTestMode");
		// Pushes the flag into Logger2 on each load, so a later load can switch test logging off
		// again.
		Logger2.setTestMode(testMode);
		if (testMode) {
			Logger.i("config: isTestMode="+testMode);
		}
	}
	
	private void loadForceUpdate(ApplicationInfo ai) {
		forceUpdateConfig = ai.metaData.getBoolean("lenovo:forceUpdateConfig");
		// Also hands the flag to the shared ServerConfigStorage instance, which keeps it
		// separately from this object.
		ServerConfigStorage.getInstance().setForceRefresh(forceUpdateConfig);
		if (forceUpdateConfig) {
			Logger.i("config: isForceUpdate="+forceUpdateConfig);
		}
	}

	private void loadSdkVersion() {
		// A fixed string, not read from meta-data.
		sdkVersion="3.2.6";
		Logger.i("app: analytics sdk version= " + sdkVersion);
	}
	
	private void loadChannel(ApplicationInfo ai) {
		try {
			if (ai.metaData == null) {
				channel = "All";
				return;
			} else {
				// Read as Object, so a numeric entry is accepted too: an Integer 123 becomes "123"
				// before sanitizing. Absence or any exception falls back to "All".
				Object temp = ai.metaData.get("lenovo:channel");
				if (temp != null) {
					channel = String.valueOf(temp);
					channel = Utils.sanitizeText(channel);
				} else {
					channel = "All";
				}
			}
			Logger.i("config: channel="+channel);
		} catch (Exception e) {
			Logger2.w(AppConfig.class.getSimpleName(), e.getMessage(), e);
			channel = "All";
			Logger.e("config: channel error. use default channel: " + channel);
		}
	}

	private void loadApplicationToken(ApplicationInfo ai) throws Exception {
		try {
			String token = ai.metaData.getString("lenovo:applicationToken");
			// Tries the first key, then the alternative key if the first is missing or empty.
			if (token == null || token == "") {
				token = ai.metaData.getString("lenovo.open.appid");
			}
			// An empty value from the alternative key counts as missing.
			if ("".equals(token)) {
				token = null;
			}
			if (token == null) {
				throw new Exception(
				"lenovo:applicationToken is not config in AndroidManifest.xml");
			}else{
				// Keeps only ASCII letters, digits and dots, so "ab-c.1 2" becomes "abc.12". The
				// length limit applies to this stripped result.
				token = token.replaceAll("[^0-9a-zA-Z.]", "");
				if (token.length() >= 50) {
					throw new Exception(
						"applicationToken is too long:"+token);
				}
			}
			appToken = token;
			Logger.i("config: applicationToken=" + appToken );
		} catch (Exception e) {
			Logger2.w(AppConfig.class.getSimpleName(), e.getMessage(), e);
			// Rethrown so the failure reaches the catch in load.
			throw e;
		}
	}
	
	private void loadLevelEventNums(ApplicationInfo ai) {
		// Read as Object and parsed from their string form, so both integer and numeric-string
		// entries work.
		Object level0EventNum = ai.metaData.get("lenovo:level0EventNum");
		Object level1EventNum = ai.metaData.get("lenovo:level1EventNum");
		
		try {
			// If level0 fails to parse, the exception also skips level1, and both keep their
			// earlier values (600 unless set before).
			if (level0EventNum != null) {
				levelEventNums[0] = Integer.parseInt(String.valueOf(level0EventNum));
				Logger.i("config: level0EventNum="+levelEventNums[0]);
			}
			if (level1EventNum != null) {
				levelEventNums[1] = Integer.parseInt(String.valueOf(level1EventNum));
				Logger.i("config: level1EventNum="+levelEventNums[1]);
			}
		} catch (Exception e) {
			Logger.e("config: event num error");
			Logger2.w(AppConfig.class.getSimpleName(), "event num error", e);
		}
	}

	private void loadAutoDispatchData(ApplicationInfo ai) {
		autoDispatchData = ai.metaData.getBoolean("lenovo:autoDispatchData");
		if (autoDispatchData) {
			Logger.i("config: autoDispatchData="+autoDispatchData);
		}
	}
	
	public String getAppVersionName() {
		// Looked up on first call and cached. A failed lookup leaves it null, so the next call
		// retries, and a non-blank setAppVersionName before the first call skips the lookup
		// entirely.
		if (appVersionName == null) {
			try {
				final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appVersionName = info.versionName;
				// A package without a versionName caches "", so it is not looked up again.
				appVersionName = (appVersionName == null) ? "" : Utils.sanitizeText(appVersionName);
			} catch (Exception e) {
				Logger2.w(AppConfig.class.getSimpleName(), e.getMessage(), e);
				Logger.e("app: app version name error");
			}
		}
		return appVersionName;
	}


	public int getAppVersionCode() {
		// Only the -1 sentinel triggers a lookup, so setAppVersionCode(-1) makes the next call
		// read the installed code again.
		if (versionCode == -1) {
			try {
				final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (Exception e) {
				Logger2.w(AppConfig.class.getSimpleName(), e.getMessage(), e);
				Logger.e("app: app version code error");
			}
		}
		return versionCode;
	}
	
	public String getAppToken() {
		return appToken;
	}
	
	public String getChannel() {
		return channel;
	}

	

	public void setAppToken(String appToken) {
		// Null or blank input is ignored, keeping the current value; the channel and version name
		// setters below behave the same way.
		if (appToken == null || appToken.trim().length() == 0) {
			return;
		}
		this.appToken = Utils.sanitizeText(appToken);
	}
	
	public void setAppVersionName(String versionName) {
		if (versionName == null || versionName.trim().length() == 0) {
			return;
		}
		this.appVersionName = Utils.sanitizeText(versionName);
	}
	
	public void setAppVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public void setChannel(String channel) {
		if (channel == null || channel.trim().length() == 0) {
			return;
		}
		this.channel = Utils.sanitizeText(channel);
	}
	
	public int[] getLevelEventNums() { 
		// Returns a copy so callers cannot change the stored counts.
		int[] nums = new int[2]; 
		nums[0] = levelEventNums[0]; 
		nums[1] = levelEventNums[1]; 
		return nums; 
	}
	
	public long getReportInterval() {
		return reportInterval;
	}
	public long getFlushInterval() {
		return this.flushInterval;
	}
	public long getTaskInterval() {
		return this.taskInterval;
	}
	public int getDbStorageNum() {
		return dbStorageNum;		
	}
	public boolean isAutoDispatchData() {
		return autoDispatchData;
	}
	
	public boolean isPermitTraffic() {
		return this.permitTraffic;
	}
	
	public String getSdkVersion() {
		return sdkVersion;
	}

	public boolean isCustomDispatch() {
		return customDispatch;
	}
	
	/**
	 * Package-private; code in other packages reaches this and the getters below through
	 * ConfigManager.
	 */
	boolean isScreenOffNoTraffic() {
		return this.screenOffNoTraffic;
	}

	boolean isDisabledSaveEvents() {
		return this.disabledSaveEvents;
	}

	int getEventCacheSize() {
		return eventCacheSize;
	}
	
	boolean isInitialEvent() {
		return initialEvent;
	}
	
	boolean isEvcryption(){
		return this.evcryption;
	}

	boolean isZukDevice(){
		return this.zukDevice;
	}
	int getSendType() {
		return sendType;
	}
	void setSendType(int value) {
		// Values outside 0..3 fall back to 0, so 5 becomes 0.
		if (value < 0 || value > 3) 
			value = 0;
		sendType = value;
	}
}
