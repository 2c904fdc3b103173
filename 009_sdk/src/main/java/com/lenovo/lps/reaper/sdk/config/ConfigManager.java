/*
 * Holds the process-wide configuration as one eagerly created singleton. It owns an AppConfig,
 * DeviceConfig, ServerConfig and TokenPair and forwards each getter and setter to the right one.
 * init builds all four fresh and initialises the first three with the same Context. The forwarding
 * methods dereference these fields directly, so init must run before any of them. buildDeviceInfo
 * is the only method that tolerates a missing init, by building temporary configs.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;

import java.net.URI;

public final class ConfigManager {
	
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static ConfigManager instance = new ConfigManager();
	private AppConfig appConfig;
	private DeviceConfig deviceConfig;
	private ServerConfig serverConfig;
	private TokenPair tokenPair;
	private Context context;
	
	private ConfigManager() {
		
	}
	public static ConfigManager getInstance() {
		return instance;
	}
	
	/**
	 * Each call replaces every config object, so setter overrides, cached lazy values and tokens
	 * are all lost on re-init.
	 */
	public final void init(Context context) {
		this.context = context;
		appConfig = new AppConfig();
		deviceConfig = new DeviceConfig();
		serverConfig = new ServerConfig();
		tokenPair = new TokenPair();
		
		// AppConfig runs first, so Logger verbosity and the ServerConfigStorage force-update flag
		// are already set when the device and server configs initialise.
		appConfig.init(context);
		deviceConfig.init(context);
		serverConfig.init(context);
	}
	
	public final boolean isServerConfigExpired() {
		return serverConfig.isExpired();
	}
	
	/**
	 * Copies device and app values into a new DeviceInfo; when init has not run, throwaway configs
	 * are built from the given context and are not kept.
	 */
	public final DeviceInfo buildDeviceInfo(final Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();
		if (deviceConfig != null) {
			deviceInfo.resetDeviceInfo(deviceConfig);
		} else {
			DeviceConfig deviceConfig2 = new DeviceConfig();
			deviceConfig2.init(context);
			deviceInfo.resetDeviceInfo(deviceConfig2);
		}
			
		if (appConfig != null)
			deviceInfo.resetAppInfo(appConfig);
		else {
			AppConfig appConfig2 = new AppConfig();
			appConfig2.init(context);
			deviceInfo.resetAppInfo(appConfig2);
		}

		return deviceInfo;
	}
	
	/**
	 * @return the context
	 */
	public final Context getContext() {
		return context;
	}
	
	public final String getAppVersionName() {
	    return appConfig.getVersionName();
	}
	
	public final int getAppVersionCode() {
		return appConfig.getVersionCode();
	}
	
	public final String getAppToken() {
	    return appConfig.getAppToken();
	}
	
	public final String getChannel() {
	    return appConfig.getChannel();
	}
	
	public final void setAppToken(String token) {
	    appConfig.setAppToken(token);
	}
	
	public final void setChannel(String channel) {
	    appConfig.setChannel(channel);
	}
	
	public final void setVersionName(String versionName) {
	    appConfig.setVersionName(versionName);
    }
	
	public final void setVersionCode(int versionCode) {
		appConfig.setVersionCode(versionCode);
    }
	
	public final int[] getEventNums() {
	    return appConfig.getEventNums();
	}
	
	public final boolean isAutoDispatchData() {
	    return appConfig.isAutoDispatchData();
	}
	
	public final String getScreenSize() {
	    return deviceConfig.getScreenSize();
	}
	public final String getImei() {
	    return deviceConfig.getImei();
	}
	public final String getAndroidId() {
	    return deviceConfig.getAndroidId();
	}
	public final String getWifiMac() {
	    return deviceConfig.getWifiMac();
	}
	public final String getSerialNumber() {
	    return deviceConfig.getSerialNumber();
	}
	public final String getDeviceKey() {
	    return deviceConfig.getDeviceKey();
	}
	public final String getOsVersion() {
	    return deviceConfig.getOsVersion();
	}
	public final String getLanguage() {
	    return deviceConfig.getLanguage();
	}
	public final String getCountry() {
	    return deviceConfig.getCountry();
	}
	public final String getDeviceModel() {
	    return deviceConfig.getDeviceModel();
	}
	public final String getAssignedDeviceId() {
	    return deviceConfig.getAssignedDeviceId();
	}
	/**
	 * Sets a one-way flag; nothing here clears it again.
	 */
	public final void markDeviceIdFinished() {
	    deviceConfig.markDeviceIdFinished();
	}
	public final boolean isDeviceIdFinished() {
	    return deviceConfig.isDeviceIdFinished();
	}
	public final String getSubscriberId() {
	    return deviceConfig.getSubscriberId();
	}
	public final boolean hasAllPermissions() {
	    return deviceConfig.hasAllPermissions();
	}
	public final boolean hasStoragePermission() {
	    return deviceConfig.hasStoragePermission();
	}
	public final String getManufacturer() {
	    return deviceConfig.getManufacturer();
	}
	public final boolean isPermitTraffic() {
		return appConfig.isPermitTraffic();
	}
	public final boolean isCustomDispatch() {
		return appConfig.isCustomDispatch();
	}
	/**
	 * The primary URIs come from the manifest or default host, while the backup variants use the
	 * last saved server address.
	 */
	public final URI getPostUri() {
	    return serverConfig.getPostUri();
	}
	
	public final URI getBackupPostUri() {
	    return serverConfig.getBackupPostUri();
	}
	
	public final URI getReportUri() {
	    return serverConfig.getReportUri();
	}
	
	public final URI getBackupReportUri() {
	    return serverConfig.getBackupReportUri();
	}
	
	public final String getConfigUrl() {
	    return serverConfig.getConfigUrl();
	}
	
	public final String getMessageUrl() {
	    return serverConfig.getMessageUrl();
	}
	
	public final String getAllMessageUrl() {
	    return serverConfig.getAllMessageUrl();
	}
	
	public final String getDidSyncUrl() {
		return serverConfig.getDidSyncUrl();
	}
	
	public final String getAppParamsUrl() {
		return serverConfig.getAppParamsUrl();
	}
	
	public final String getSdkVersion() {
		return appConfig.getSdkVersion();
	}
	
	/**
	 * Returns null until setTokens has run; after that, a null token passed in reads back as an
	 * empty string.
	 */
	public final String getFirstToken() {
		return tokenPair.getFirst();
	}
	
	public final String getSecondToken() {
		return tokenPair.getSecond();
	}

	/**
	 * Reconciles the storage and settings copies of the device id; DeviceConfig.resolveDeviceId
	 * applies the precedence rules.
	 */
	public final void resolveDeviceId(String deviceIdFromStorage, String deviceIdFromSetting) {
		deviceConfig.resolveDeviceId(deviceIdFromStorage, deviceIdFromSetting);
	}
	
	public final void saveDeviceId(String deviceId) {
		deviceConfig.saveDeviceId(deviceId);
	}
	
	public final boolean isScreenOffNoTraffic() {
		return appConfig.isScreenOffNoTraffic();
	}
	
	public final boolean isDisabledSaveEvents() {
		return appConfig.isDisabledSaveEvents();
	}
	
	public final int getEventCacheSize() {
		return appConfig.getEventCacheSize();
	}
	
	public final boolean isInitialEvent() {
		return appConfig.isInitialEvent();
	}
	
	/**
	 * ttl is in seconds, because isServerConfigExpired compares it with elapsed seconds.
	 */
	public final void saveServerAddress(String serverAddress, long ttl) {
		serverConfig.saveServerAddress(serverAddress, ttl);
	}
	
	public final void setTokens(String firstToken, String secondToken) {
		tokenPair.set(firstToken, secondToken);
	}
}
