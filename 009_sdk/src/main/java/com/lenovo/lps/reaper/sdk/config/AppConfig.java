/*
 * Reads the host app's manifest meta-data into per-app analytics settings, serves them through
 * getters and lets callers override token, channel and version. init must run first: it stores the
 * Context that the lazy version getters use later, and any field it does not reach keeps its
 * declared default. Parsing runs in a fixed order: dispatch flag, event limits, token, channel,
 * SDK version, the remaining flags, then the install-age traffic rule. A missing or overlong token
 * aborts every step after it. Overrides pass through CommonUtils.escapeString, and blank values
 * are ignored.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.CommonUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class AppConfig {
	private Context context;
	private String appToken;
	private String channel;
	private String versionName;
	/**
	 * -1 marks the version code as not yet loaded; getVersionCode reads it lazily and tries again
	 * on each call while it stays -1.
	 */
	private int versionCode = -1;
	/**
	 * Per-level event limits, index 0 and 1, each defaulting to 600; getEventNums hands out a
	 * copy.
	 */
	private int[] eventNums = { 600, 600 };
	private boolean autoDispatchData;
	private String sdkVersion;
	private boolean forceUpdate;
	private boolean testMode;
	private boolean customDispatch;
	/**
	 * Stays true unless the daysOfNoTraffic meta-data is positive and the app was first installed
	 * fewer than that many days ago.
	 */
	private boolean permitTraffic = true;
	private boolean screenOffNoTraffic;
	/**
	 * Defaults to true here and again in init, so only an explicit false in the manifest turns it
	 * off.
	 */
	private boolean disabledSaveEvents = true;
	private int eventCacheSize;
	private boolean initialEvent = true;
	
    public final void init(Context context) {
        this.context = context;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            
            // Without meta-data every field keeps its default, and appToken, channel and
            // sdkVersion stay null.
            if (appInfo.metaData == null) {
                return;
            }
            
            this.autoDispatchData = appInfo.metaData.getBoolean("lenovo:autoDispatchData");
            if (this.autoDispatchData) {
                Logger.info("config: autoDispatchData=true");
            }

            Object level0EventNum = appInfo.metaData.get("lenovo:level0EventNum");
            Object level1EventNum = appInfo.metaData.get("lenovo:level1EventNum");
            // A value that is not an integer throws here; the catch keeps the 600 default, and if
            // level 0 fails then level 1 is never parsed.
            try {
                if (level0EventNum != null) {
                    // String.valueOf lets both integer and string meta-data parse, e.g. 800 and
                    // "800" both give 800.
                    this.eventNums[0] = Integer.parseInt(String.valueOf(level0EventNum));
                    Logger.info("config: level0EventNum=" + this.eventNums[0]);
                }
                if (level1EventNum != null) {
                    this.eventNums[1] = Integer.parseInt(String.valueOf(level1EventNum));
                    Logger.info("config: level1EventNum=" + this.eventNums[1]);
                }
            } catch (Exception e) {
                Logger.error("config: event num error");
                Logger.errorTagged("AppConfig", "event num error", e);
            }

            try {
                String token = appInfo.metaData.getString("lenovo:applicationToken");
                // Falls back to the open appid key when the primary token key is absent or empty.
                if (token == null || "".equals(token)) {
                    token = appInfo.metaData.getString("lenovo.open.appid");
                }
                String _invalidChar = "";
                if (_invalidChar.equals(token)) {
                    token = null;
                }
                if (token == null) {
                    throw new Exception("lenovo:applicationToken is not config in AndroidManifest.xml");
                }
                // Keeps only digits, ASCII letters and dots, so "ab-c 1.2" becomes "abc1.2"; the
                // length limit is checked after stripping, so 50 or more kept characters are
                // rejected.
                token = token.replaceAll("[^0-9a-zA-Z.]", "");
                if (token.length() >= 50) {
                    throw new Exception("applicationToken is too long:" + token);
                }
                this.appToken = token;
                Logger.info("config: applicationToken=" + this.appToken);
            } catch (Exception e) {
                Logger.errorTagged("AppConfig", e.getMessage(), e);
                // Rethrowing sends control to the outer catch, which only logs, so channel,
                // sdkVersion and every later flag stay at their defaults.
                throw e;
            }

            try {
                if (appInfo.metaData == null) {
                    this.channel = "All";
                }
                Object con = appInfo.metaData.get("lenovo:channel");
                if (con != null) {
                    this.channel = String.valueOf(con);
                    // Any meta-data type is accepted and turned into text before escaping.
                    this.channel = CommonUtils.escapeString(this.channel);
                } else {
                    this.channel = "All";
                }
                Logger.info("config: channel=" + this.channel);
            } catch (Exception e) {
                Logger.errorTagged("AppConfig", e.getMessage(), e);
                // Any failure while reading the channel falls back to All instead of aborting
                // init.
                this.channel = "All";
                Logger.error("config: channel error. use default channel: " + this.channel);
            }

            this.sdkVersion = "2.9";

            Logger.info("app: analytics sdk version= " + this.sdkVersion);
            
            forceUpdate = appInfo.metaData.getBoolean("lenovo:forceUpdateConfig");
            // The same flag is also pushed to the shared ServerConfigStorage singleton.
            ServerConfigStorage.getInstance().setForceUpdate(forceUpdate);
            if (forceUpdate) {
            	Logger.info("config: isForceUpdate=true");
            }
            testMode = appInfo.metaData.getBoolean("lenovo:isTestMode");
            // Test mode switches Logger verbosity for the whole SDK, not just for this class.
            Logger.setVerbose(testMode);
            if (testMode) {
            	Logger.info("config: isTestMode=true");
            }
            customDispatch = appInfo.metaData.getBoolean("lenovo:isCustomDispatch");
            if (customDispatch) {
            	Logger.info("config: isCustomDispatch=true");
            }
            
            screenOffNoTraffic = appInfo.metaData.getBoolean("lenovo:isScreenOffNoTraffic", false);
            if (screenOffNoTraffic) {
            	Logger.info("config: isScreenOffNoTraffic=true");
            }
            
            disabledSaveEvents = appInfo.metaData.getBoolean("lenovo:isDisabledSaveEvents", true);
            if (!disabledSaveEvents) {
            	Logger.info("config: isDisabledSaveEvents=false");
            }
            
            eventCacheSize = appInfo.metaData.getInt("lenovo:eventCacheSize", 0);
            if (eventCacheSize > 0) {
            	Logger.info("config: eventCacheSize=" + eventCacheSize);
            } else {
            	// Negative sizes are clamped to 0, so callers only ever see 0 or a positive size.
            	eventCacheSize = 0;
            }
            
            initialEvent = appInfo.metaData.getBoolean("lenovo:isInitialEvent", true);
            if (!initialEvent) {
            	Logger.info("config: isInitialEvent=false");
            }
            
            // traffic is only permitted once the app has been installed longer than the configured days
            int restricts = appInfo.metaData.getInt("lenovo:daysOfNoTraffic", 0);
            if(restricts > 0) {
            	PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            	Logger.infoTagged("AppConfig", "packageInfo.firstInstallTime: " + pi.firstInstallTime);
            	// The 24L forces long arithmetic, so large day counts do not overflow int; e.g. 3
            	// days is 259,200,000 ms, and traffic is permitted only once strictly more than
            	// that has passed since first install.
            	permitTraffic = (System.currentTimeMillis() - pi.firstInstallTime) > restricts * 24L * 60 * 60 * 1000;
            	Logger.info("config: daysOfNoTraffic=" + restricts + ", isPermitTraffic=" + permitTraffic);
            }
            
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
	
	/**
	 * Loaded lazily from the package info and cached; a null platform version name is replaced by
	 * an empty string, while a failed lookup returns null and is tried again on the next call.
	 */
	public final String getVersionName() {
		if (versionName == null) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
				versionName = (versionName == null) ? "" : CommonUtils.escapeString(versionName);
			} catch (Exception e) {
				Logger.errorTagged("AppConfig", e.getMessage(), e);
				Logger.error("app: app version name error");
			}
		}
		return versionName;
	}

	public final int getVersionCode() {
		if (versionCode == -1) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (Exception e) {
				Logger.errorTagged("AppConfig", e.getMessage(), e);
				Logger.error("app: app version code error");
			}
		}
		return versionCode;
	}

	public final String getAppToken() {
		return appToken;
	}
	
	/**
	 * Null or whitespace-only tokens are ignored, so an empty override never clears the manifest
	 * token.
	 */
	public final void setAppToken(String token) {
	    if (token == null || token.trim().length() == 0) {
	        return;
	    }
	    this.appToken = CommonUtils.escapeString(token);
    }
	
	public final void setVersionName(String versionName) {
	    if (versionName == null || versionName.trim().length() == 0) {
	        return;
	    }
	    this.versionName = CommonUtils.escapeString(versionName);
    }
	
	/**
	 * No validation: passing -1 makes getVersionCode reload the value from the package info.
	 */
	public final void setVersionCode(int versionCode) {
	    this.versionCode = versionCode;
    }

	public final String getChannel() {
		return channel;
	}
	
	public final void setChannel(String channel) {
	    if (channel == null || channel.trim().length() == 0) {
	        return;
	    }
	    this.channel = CommonUtils.escapeString(channel);
	}

	/**
	 * Returns a new array, so callers cannot change the stored limits.
	 */
	public final int[] getEventNums() {
		return new int[] { eventNums[0], eventNums[1] };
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
	 * Package-private; code outside the package reads these through ConfigManager.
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
}
