/*
 * Reads the host app's manifest meta-data into fields once and serves the values through getters.
 * The version name and code are fetched lazily from the package manager on first request.
 * loadConfig must run before getAppVersionName or getAppVersionCode, since both dereference the
 * context it stores. The loaders run in a fixed sequence inside one try block, so a loader that
 * throws skips every loader after it, and those fields keep their initializers. Interval settings
 * are given in minutes and stored as milliseconds, and several counts are clamped into fixed
 * ranges.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.lps.reaper.sdk.config2.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.FileUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;

/**
 * <p>Tec Name: 应用程序配置</p>
 * <p>Description: 主要用于存放应用程序的配置信息</p>
 */
public final class AppConfig {

	/**
	 * After loadApplicationToken this holds only letters, digits and dots. setApplicationToken
	 * instead stores the FileUtils.sanitize output.
	 */
	private String  applicationToken;
	private String  appVersionName;
	private int     appVersionCode = -1;
	private String  channel;
	private boolean autoDispatchData;
	/**
	 * Both event levels default to 600. loadLevelEventNums may overwrite either entry, and
	 * getLevelEventNums hands out a copy, so callers never alter this array.
	 */
	private int[]   levelEventNums = new int[]{600, 600};
	private String  sdkVersion;
	private boolean forceUpdateConfig;
	private boolean testMode;
	private boolean customDispatch;
	/**
	 * Starts true, so traffic stays permitted unless daysOfNoTraffic is positive and the install
	 * is younger than that many days.
	 */
	private boolean permitTraffic = true;
	private boolean screenOffNoTraffic;
	/**
	 * Defaults to true here and also as the meta-data fallback, so a manifest without the key
	 * keeps it true.
	 */
	private boolean disabledSaveEvents = true;
	private int     eventCacheSize;
	private boolean initialEvent = false;
	/**
	 * The 0 to 2 range is enforced only by setSendType; loadSendType stores the meta-data value
	 * unchecked.
	 */
	private int sendType = 0;
	private long reportInterval;//周期上报数据时间间隔
	private long flushInterval;//刷新周期时间间隔
	private long taskInterval;//任务时间间隔
	private int dbStorageNum;//db存储总条数
	private boolean encryption = false;//数据是否加密
	//厂商是否为ZUK
	private boolean manufacturerZuk = false;
    
	/**
	 * Used by the lazy version getters; it is null until loadConfig runs.
	 */
	private Context context;
	
	/**
	 * 从AndroidManifest.xml中的meta配置中加载配置信息
	 * @param context 上下文信息
	 */
	public final void loadConfig(Context context) {
		// Stored before any lookup, so the lazy getters still work if the meta-data read below
		// fails.
		this.context = context;
		try {
		    PackageManager packageManager = context.getPackageManager();
		    ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    // With no meta-data block nothing is loaded, so the token, channel and sdkVersion stay
		    // null and the other fields keep their initializers.
		    if (appInfo.metaData != null) {
		    	loadAutoDispatch(appInfo);
		    	loadLevelEventNums(appInfo);
		    	// Throws when no token is configured; it is caught and logged here so the
		    	// loaders after this one still run.
		    	try {
		    		loadApplicationToken(appInfo);
		    	} catch (Exception e) {
		    		Logger.error(e.getMessage());
		    	}
		    	loadChannel(appInfo);
		    	loadSdkVersion();
		    	loadForceUpdate(appInfo);
		    	loadTestMode(appInfo);
		    	loadCustomDispatch(appInfo);
                loadScreenOffPolicy(appInfo);
                loadSaveEventsPolicy(appInfo);
                loadEventCacheSize(appInfo);
                loadInitialEvent(appInfo);
                // Can throw NameNotFoundException, which aborts the remaining loaders.
                loadTrafficPolicy(context, packageManager, appInfo);
                loadReportInterval(appInfo);
                loadFlushInterval(appInfo);
                loadTaskInterval(appInfo);
                loadSendType(appInfo);
                loadDbStorageNum(appInfo);
                loadEncryption(appInfo);
				loadManufacturerFlag(appInfo);
		    }
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Example: daysOfNoTraffic 3 gives a threshold of 3 × 86,400,000 = 259,200,000 ms. Traffic is
	 * permitted only once more than that has passed since the first install. A value of 0 or less
	 * leaves permitTraffic untouched.
	 */
	private void loadTrafficPolicy(Context context, PackageManager packageManager, ApplicationInfo appInfo)
			throws PackageManager.NameNotFoundException {
		int daysOfNoTraffic = appInfo.metaData.getInt("lenovo:daysOfNoTraffic", 0);
		if (daysOfNoTraffic > 0) {
		    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		    Logger2.debug("AppConfig", "packageInfo.firstInstallTime: " + packageInfo.firstInstallTime);
		    // The long cast matters: 86,400,000 times a day count in int arithmetic would overflow
		    // at 25 days or more.
		    permitTraffic = System.currentTimeMillis() - packageInfo.firstInstallTime > 24 * 60 * 60 * 1000 * (long) daysOfNoTraffic;
			Logger.info("config: daysOfNoTraffic=" + daysOfNoTraffic + ", isPermitTraffic=" + permitTraffic);
		}
	}

	private void loadScreenOffPolicy(ApplicationInfo appInfo) {
        this.screenOffNoTraffic = appInfo.metaData.getBoolean("lenovo:isScreenOffNoTraffic", false);
		if (screenOffNoTraffic)
	        Logger.info("config: isScreenOffNoTraffic=true");
	}

    private void loadSaveEventsPolicy(ApplicationInfo appInfo) {
        this.disabledSaveEvents = appInfo.metaData.getBoolean("lenovo:isDisabledSaveEvents", true);
        if (!disabledSaveEvents)
        	Logger.info("config: isDisabledSaveEvents=false");
    }

    private void loadEventCacheSize(ApplicationInfo appInfo) {
        this.eventCacheSize = appInfo.metaData.getInt("lenovo:eventCacheSize", 1);
        // A missing key yields 1. Zero or negative values are forced to 0 and not logged.
        if (eventCacheSize > 0) {
            Logger.info("config: eventCacheSize=" + eventCacheSize);
        } else {
            eventCacheSize = 0;
        }
    }

    private void loadReportInterval(ApplicationInfo appInfo) {
        // Bundle.getInt returns the fallback when the key is absent. Example: the default 60
        // minutes becomes 60 × 60,000 = 3,600,000 ms.
        this.reportInterval  = appInfo.metaData.getInt("lenovo:reportInterval", 60);
        reportInterval *= 60 * 1000L;
    }

    private void loadFlushInterval(ApplicationInfo appInfo) {
        // Defaults to 1 minute, which is 60,000 ms. There is no clamping, so zero or negative
        // values pass straight through.
        this.flushInterval = appInfo.metaData.getInt("lenovo:flushInterval", 1);
        this.flushInterval *= 60 * 1000L;
    }

    private void loadTaskInterval(ApplicationInfo appInfo){
        this.taskInterval = appInfo.metaData.getInt("lenovo:taskInterval", 10);
        // Clamped to 0..1440 minutes before conversion, so the largest result is 86,400,000 ms.
        // For example, 2000 becomes 86,400,000 and -5 becomes 0.
        if (taskInterval >= 24 * 60) taskInterval = 24 * 60;
        if (taskInterval <= 0)         taskInterval = 0;
        taskInterval *= 60 * 1000L;
    }

    private void loadSendType(ApplicationInfo appInfo){
        this.sendType = appInfo.metaData.getInt("lenovo:sendType", 0);
        Logger.info("needSingleSend = " + sendType);
    }

    private void loadDbStorageNum(ApplicationInfo appInfo){
        this.dbStorageNum = appInfo.metaData.getInt("lenovo:dbStorageNum", 10000);
        // Clamped to 2000..100000 rows. For example, 500 becomes 2000, 250000 becomes 100000, and
        // the default 10000 is kept.
        dbStorageNum = dbStorageNum <= 2000 ? 2000 : dbStorageNum;
        dbStorageNum = dbStorageNum >= 100000 ? 100000 : dbStorageNum;
    }

	private void loadEncryption(ApplicationInfo appInfo){
		// A missing key yields false.
		this.encryption = appInfo.metaData.getBoolean("lenovo:evcryption",false);
	}
	
	private void loadManufacturerFlag(ApplicationInfo appInfo) {
		// The ApplicationInfo argument is ignored. The flag depends only on the sanitized
		// Build.MANUFACTURER, compared case-sensitively.
		this.manufacturerZuk = "ZUK".equals(FileUtils.sanitize(Build.MANUFACTURER));
	}
	
    private void loadInitialEvent(ApplicationInfo appInfo) {
        this.initialEvent = appInfo.metaData.getBoolean("lenovo:isInitialEvent", false);
        if (!initialEvent)
        	Logger.info("config: isInitialEvent=false");
    }

    private void loadCustomDispatch(ApplicationInfo appInfo) {
        // getBoolean with no default returns false when the key is absent; the same holds for the
        // other one-argument getBoolean calls here.
        this.customDispatch = appInfo.metaData.getBoolean("lenovo:isCustomDispatch");
        if (customDispatch)
        	Logger.info("config: isCustomDispatch=true");
    }

    private void loadTestMode(ApplicationInfo appInfo) {
        this.testMode = appInfo.metaData.getBoolean("lenovo:isTestMode");
        // The flag is passed to Logger2 whether it is true or false.
        Logger2.setTestMode(testMode);
        if (testMode)
        	Logger.info("config: isTestMode=true");
    }

	private void loadForceUpdate(ApplicationInfo appInfo) {
        this.forceUpdateConfig = appInfo.metaData.getBoolean("lenovo:forceUpdateConfig");
        // This ConfigManager is imported from the config2 package, a different class from the
        // ConfigManager in this package.
        ConfigManager.getInstance().setForceUpdate(forceUpdateConfig);
        if (forceUpdateConfig)
        	Logger.info("config: isForceUpdate=true");
	}

	private void loadSdkVersion() {
	    this.sdkVersion = "3.3.8";
        Logger.info("app: analytics sdk version= " + sdkVersion);
    }

    /**
     * Any value type is accepted and turned into text with String.valueOf, so a numeric channel 12
     * becomes "12" before sanitizing. A missing key or any exception falls back to "All".
     */
    private void loadChannel(ApplicationInfo appInfo) {
	    try {
            if (appInfo.metaData == null) {
                channel = "All";
                return;
            }
            Object value = appInfo.metaData.get("lenovo:channel");
            if (value != null) {
                channel = FileUtils.sanitize(String.valueOf(value));
            } else {
                channel = "All";
            }
            Logger.info("config: channel=" + channel);
        } catch (Exception e) {
            Logger2.logError("AppConfig", e.getMessage(), e);
            channel = "All";
            Logger.error("config: channel error. use default channel: " + channel);
        }
	}

	/**
	 * Rethrows, so the caller can report a missing or bad token.
	 */
	private void loadApplicationToken(ApplicationInfo appInfo) throws Exception {
        try {
            String token = appInfo.metaData.getString("lenovo:applicationToken");
            if (token == null || "".equals(token)) {
                // The fallback key is consulted only when the first key is missing or empty.
                token = appInfo.metaData.getString("lenovo.open.appid");
            }
            // An empty fallback becomes null, so "absent" and "empty" both reach the same throw.
            token = "".equals(token) ? null : token;
            if (token == null)
                throw new Exception("lenovo:applicationToken is not config in AndroidManifest.xml");
            String cleanToken = token.replaceAll("[^0-9a-zA-Z.]", ""); // keep only letters, digits and dots
            // Length is measured after stripping. For example, a 55-character token containing 6
            // dashes passes as 49 characters.
            if (cleanToken.length() >= 50)
                throw new Exception("applicationToken is too long:" + cleanToken);
            // Assigned only after both checks pass, so a rejected token leaves any earlier value
            // in place.
            applicationToken = cleanToken;
            Logger.info("config: applicationToken=" + applicationToken);
        } catch (Exception e) {
            Logger2.logError("AppConfig", e.getMessage(), e);
            throw e;
        }
	}

    private void loadLevelEventNums(ApplicationInfo appInfo) {
        // Entries may be stored as integers or as strings; both are read through String.valueOf
        // and parseInt.
        Object level0EventNum = appInfo.metaData.get("lenovo:level0EventNum");
        Object level1EventNum = appInfo.metaData.get("lenovo:level1EventNum");
        // Both parses share one try. A bad level-0 value also skips level 1, while a good level-0
        // value is kept even if level 1 then fails.
        try {
            if (level0EventNum != null) {
                levelEventNums[0] = Integer.parseInt(String.valueOf(level0EventNum));
                Logger.info("config: level0EventNum=" + levelEventNums[0]);
            }
            if (level1EventNum != null) {
                levelEventNums[1] = Integer.parseInt(String.valueOf(level1EventNum));
                Logger.info("config: level1EventNum=" + levelEventNums[1]);
            }
        } catch (Exception e) {
        	Logger.error("config: event num error");
            Logger2.logError("AppConfig", "event num error", e);
        }
    }

    private void loadAutoDispatch(ApplicationInfo appInfo) {
        this.autoDispatchData = appInfo.metaData.getBoolean("lenovo:autoDispatchData");
        if (autoDispatchData)
            Logger.info("config: autoDispatchData=true");
    }

    public final String getAppVersionName() {
        // A null versionName is cached as "" so the lookup is not repeated. If the lookup throws,
        // the field stays null and the next call retries.
        if (appVersionName == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionName = packageInfo.versionName;
                appVersionName = appVersionName == null ? "" : FileUtils.sanitize(appVersionName);
            } catch (Exception e) {
                Logger2.logError("AppConfig", e.getMessage(), e);
                Logger.error("app: app version name error");
            }
        }
        return appVersionName;
    }

    public final int getAppVersionCode() {
        // -1 doubles as "not fetched", so a failed lookup leaves it at -1 and the next call tries
        // again.
        if (appVersionCode == -1) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionCode = packageInfo.versionCode;
            } catch (Exception e) {
                Logger2.logError("AppConfig", e.getMessage(), e);
                Logger.error("app: app version code error");
            }
        }
        return appVersionCode;
    }

    public final String getApplicationToken() {
		return applicationToken;
	}

	public final String getChannel() {
        return channel;
    }

    public final void setApplicationToken(String applicationToken) {
        // Blank or whitespace-only input is ignored and the current token kept. Other input is
        // sanitized but not reduced to letters, digits and dots the way the manifest token is.
        if (applicationToken == null || applicationToken.trim().length() == 0) return;
		this.applicationToken = FileUtils.sanitize(applicationToken);
	}

	public final void setAppVersionName(String appVersionName) {
        if (appVersionName == null || appVersionName.trim().length() == 0) return;
		this.appVersionName = FileUtils.sanitize(appVersionName);
	}

	public final void setAppVersionCode(int appVersionCode) {
		// There is no guard here. Passing -1 makes the next getAppVersionCode query the package
		// manager again.
		this.appVersionCode = appVersionCode;
	}

    public final void setChannel(String channel) {
        if (channel == null || channel.trim().length() == 0) return;
        this.channel = FileUtils.sanitize(channel);
    }

    public final int[] getLevelEventNums() {
        return new int[] {levelEventNums[0], levelEventNums[1]};
    }

	public final long getReportInterval() {
		return reportInterval;
	}

	public final long getFlushInterval() {
		return flushInterval;
	}

	public final long getTaskInterval() {
		return taskInterval;
	}

	public final int getDbStorageNum() {
		return dbStorageNum;
	}

	public final boolean isAutoDispatchData() {
		return autoDispatchData;
	}

	public final boolean isPermitTraffic() {
        return permitTraffic;
    }

	public final String getSdkVersion() {
		return sdkVersion;
	}

	public final boolean isCustomDispatch() {
        return customDispatch;
    }
	/**
	 * These package-private accessors are relayed publicly by ConfigManager in this package.
	 */
	final boolean isScreenOffNoTraffic() {
	    return screenOffNoTraffic;
	}

    final boolean isDisabledSaveEvents() {
        return disabledSaveEvents;
    }

    final int getEventCacheSize() {
        return eventCacheSize;
    }

	final boolean isInitialEvent() {
		return initialEvent;
	}


	final boolean isEncryption() {
		return encryption;
	}

	final boolean isManufacturerZuk() {
		return manufacturerZuk;
	}

	final int getSendType() {
		return sendType;
	}

	final void setSendType(int sendType) {
		// Out-of-range values such as 3 or -1 become 0 rather than being rejected.
		if(sendType <0 || sendType > 2) sendType = 0;
		this.sendType = sendType;
	}
	
}
