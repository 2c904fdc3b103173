/*
 * Single access point for the SDK's configuration. One eagerly created instance owns an
 * application config, device config, URL config, identity store, runtime config and feature
 * switch, and every public method except getInstance, init, getDeviceInfo and getContext forwards
 * to one of them. init must be called before any forwarding method, because the components are
 * only created there; a call before it dereferences null and throws NullPointerException. Calling
 * init again replaces every component, so values set earlier through the setters are lost.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;

import java.net.URI;

public final class ConfigManager {
	/**
	 * Created when the class loads, so getInstance never returns null, but the instance is
	 * unusable until init runs.
	 */
	private static ConfigManager instance = new ConfigManager();

	private Context context;
	private AppConfig appConfig;
	private DeviceConfig deviceConfig;
	private UrlConfig urlConfig;
	private IdentityStore identityStore;
	private RuntimeConfig runtimeConfig;
	private FeatureSwitch featureSwitch;

	private ConfigManager() {
	}

	public static ConfigManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		appConfig = new AppConfig();
		deviceConfig = new DeviceConfig();
		urlConfig = new UrlConfig();
		identityStore = new IdentityStore();
		runtimeConfig = new RuntimeConfig();
		featureSwitch = new FeatureSwitch();
		// A token missing from the manifest is logged inside load and does not stop init; the
		// settings after it simply keep their defaults.
		appConfig.load(context);
		// setContext also takes the permission snapshot that later device-id writes depend on.
		deviceConfig.setContext(context);
		urlConfig.init(context);
		identityStore.clear();
		runtimeConfig.init(context);
		featureSwitch.init(context);
	}

	public DeviceInfo getDeviceInfo(Context conext) {
		DeviceInfo deviceInfo = new DeviceInfo();
		// Before init both components are null, so temporary ones are built from the given context
		// for this call only and are not kept. After init, the passed context is not used.
		if (deviceConfig != null) {
			deviceInfo.resetDeviceInfo(deviceConfig);
		} else {
			DeviceConfig dft = new DeviceConfig();
			dft.setContext(conext);
			deviceInfo.resetDeviceInfo(dft);
		}
		if (appConfig != null) {
			deviceInfo.resetAppInfo(appConfig);
		} else {
			AppConfig dft = new AppConfig();
			// Each such call reads the manifest meta-data again.
			dft.load(conext);
			deviceInfo.resetAppInfo(dft);
		}
		return deviceInfo;
	}

	public Context getContext() {
		return context;
	}

	public String getAppVersionName() {
		return appConfig.getAppVersionName();
	}

	public int getAppVersionCode() {
		return appConfig.getAppVersionCode();
	}

	public String getAppToken() {
		return appConfig.getAppToken();
	}

	public String getChannel() {
		return appConfig.getChannel();
	}

	public void setAppToken(String appToken) {
		appConfig.setAppToken(appToken);
	}

	public void setChannel(String channel) {
		appConfig.setChannel(channel);
	}

	public void setAppVersionName(String versionName) {
		appConfig.setAppVersionName(versionName);
	}
	
	public void setAppVersionCode(int versionCode) {
		appConfig.setAppVersionCode(versionCode);
	}
	
	public int[] getLevelEventNums() {
		return appConfig.getLevelEventNums();
	}
	
	public boolean isAutoDispatchData() {
		return appConfig.isAutoDispatchData();
	}
	
	public long getReportInterval() {
		// In milliseconds; the manifest value is in minutes.
		return appConfig.getReportInterval();
	}
	
	public long getFlushInterval() {
		return appConfig.getFlushInterval();
	}
	public long getTaskInterval() {
		return appConfig.getTaskInterval();
	}
	
	public int getDbStorageNum() {
		// Already limited to 2000..100000 by AppConfig.
		return appConfig.getDbStorageNum();
	}
	
	public boolean isEvcryption() {
		return appConfig.isEvcryption();
	}
	public int getSendType() {
		return appConfig.getSendType();
	}

	//Device info
	public String getScreenResolution() {
		return deviceConfig.getScreenResolution();
	}

	public String getLocalDeviceId() {
		return deviceConfig.getLocalDeviceId();
	}
	
	public String getSerialNumber() {
		return deviceConfig.getSerialNumber();
	}
	
	public String getLocalDeviceIdType() {
		return deviceConfig.getLocalDeviceIdType();
	}
	
	public String getMeidHash() {
		return deviceConfig.getMeidHash();
	}
	public String getMacAddress() {
		return deviceConfig.getMacAddress();
	}
	
	public String getOsVersion() {
		return deviceConfig.getOsVersion();
	}

	public String getLanguage() {
		return deviceConfig.getLanguage();
	}

	public String getCountry() {
		return deviceConfig.getCountry();
	}

	public String getModel() {
		return deviceConfig.getModel();
	}
	
	public String getDeviceId() {
		// Null until saveDeviceId or resolveDeviceId supplies a value containing the separator.
		return deviceConfig.getDeviceId();
	}

   public void markDeviceIdFinished(){
	   // A one-way flag that only a new init, by replacing the DeviceConfig, resets.
	   deviceConfig.markDeviceIdFinished();
   }
   
   public boolean isDeviceIdFinished(){
	   return deviceConfig.isDeviceIdFinished();
   }
	
	public String getSubscriberId() {
		return deviceConfig.getSubscriberId();
	}
	
	public String getDeviceInfoField7() {	
		return deviceConfig.getDeviceInfoField7();
	}

	public String getSubscriberIdSlot1(){
		return deviceConfig.getSubscriberIdSlot1();
	}
	public String getImei() {
		return deviceConfig.getImei();
	}
	
	public String getLenovoSn2() {
		return deviceConfig.getLenovoSn2();
	}
	
	public boolean hasPermissions() {
		// True only when both external-storage write and settings write permission were granted
		// when init ran.
		return deviceConfig.hasPermissions();
	}

	public boolean hasStoragePermission() {
		return deviceConfig.hasStoragePermission();
	}
	
	public String getManufacturer() {
		return deviceConfig.getManufacturer();
	}



	public String getEmmcCid() {
		return deviceConfig.getEmmcCid();		
	}
	
	public boolean isPermitTraffic() {
		// Computed once during init from the install time. It does not turn true later in the same
		// process, even after the no-traffic window passes, until init runs again.
		return appConfig.isPermitTraffic();
	}
	
	public boolean isCustomDispatch() {
		return appConfig.isCustomDispatch();
	}

	public URI getPostUri() {
		return urlConfig.getPostUri();
	}
	
	public URI getBackupPostUri() {
		return urlConfig.getBackupPostUri();
	}
	
	public URI getReportUri() {
		return urlConfig.getReportUri();
	}
	
	public URI getBackupReportUri() {
		return urlConfig.getBackupReportUri();
	}
	
	public String getConfigUrl() {
		return urlConfig.getConfigUrl();
	}
	
	public String getMessageUrl() {
		return urlConfig.getMessageUrl();
	}
	
	public String getAllMessageUrl() {
		return urlConfig.getAllMessageUrl();
	}
	public String getDidSyncUrl() {
		return urlConfig.getDidSyncUrl();
	}
	public String getAppParamsUrl() {
		return urlConfig.getAppParamsUrl();
	}
	public String getStatisUrl() {
		return urlConfig.getStatisUrl();
	}
	
	public void setForceUpdate(boolean forceUpdate) {
		// Goes to the URL config's setAltMode. The manifest force-update flag read by AppConfig
		// goes to ServerConfigStorage instead.
		urlConfig.setAltMode(forceUpdate);
	}
	
	public String getSdkVersion() {
		return appConfig.getSdkVersion();
	}
	
	public void setUrlOverride(String url) {
		urlConfig.setOverrideServer(url);
	}

	public String getUserId() {
		return identityStore.getFirst();
	}
	
	public String getUserIdClass() {
		return identityStore.getSecond();
	}
	
	public void setUserId(String userId, String userIdClass) {
		identityStore.set(userId, userIdClass);
	}
	
	public boolean isScreenOffNoTraffic() {
		return appConfig.isScreenOffNoTraffic();
	}
	
	public boolean isDisabledSaveEvents() {
		return appConfig.isDisabledSaveEvents();
	}
	
	public int getEventCacheSize() {
		return appConfig.getEventCacheSize();
	}
	
	public boolean isInitialEvent() {
		return appConfig.isInitialEvent();
	}

	public long getReportTime() {
		// Persisted in SharedPreferences, so it survives restarts; 0 means never marked.
		return runtimeConfig.getReportTime();
	}

	public void markReportTime() {
		runtimeConfig.markReportTime();
	}
	
	public long getFlushTime() {
		return runtimeConfig.getFlushTime();
	}

	public void markFlushTime() {
		runtimeConfig.markFlushTime();
	}
	
	public boolean isZukDevice() {
		return appConfig.isZukDevice();
	}
	
   public long getTaskTime() {
		return runtimeConfig.getTaskTime();
	}

	public void markTaskTime() {
		runtimeConfig.markTaskTime();
	}
	
	public synchronized void setSendStatus(int needMoreReport) {
		// The status is held only in memory and starts again at -1 after each init.
		runtimeConfig.setSendStatus(needMoreReport);
	}
	
	public int getSendStatus(){
		return runtimeConfig.getSendStatus();
	}
	
	public void markAnalysisTime() {
		runtimeConfig.markAnalysisTime();
	}

	public long getAnalysisTime() {
		return runtimeConfig.getAnalysisTime();
	}
	
	public boolean isFeatureOn() {
		return featureSwitch.isFeatureOn();
	}
	
	public void saveDeviceId(String deviceId) {
		// The local device id is appended, and an id already held in system settings is kept in
		// place of the given one.
		deviceConfig.saveDeviceId(deviceId);
	}
	
	
	public void resolveDeviceId(String serverDevId, String sysDevId) {
		deviceConfig.resolveDeviceId(serverDevId, sysDevId);
	}

	/**
	 *接口强制使用的发送模式。
	 */
	public void setSendType( int value){
		// AppConfig turns values outside 0..3 into 0.
		appConfig.setSendType(value);
	}

}
