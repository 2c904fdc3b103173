/*
 * Keeps one eagerly created instance that owns six helpers: AppConfig, DeviceConfig, ServerConfig,
 * a StringPair device-ID store, RuntimeConfig and StartupTracker. Nearly every public method
 * forwards to one of these helpers. init must run first, because it creates and loads all six.
 * Until then, every method except getInstance, init, buildDeviceInfo and getContext dereferences a
 * null field. Calling init again replaces every helper, dropping the state the previous ones held,
 * including values set through the setters.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;

import java.net.URI;

/**
 * <p>Tec Name: 配置管理类</p>
 * <p>Description: 负责应用程序、用户、设备、数据上报管理及配置</p>
 */
public final class ConfigManager {
	/**
	 * Created when the class loads, so getInstance never returns null, but the helpers inside stay
	 * null until init.
	 */
	private static ConfigManager instance = new ConfigManager();
	private AppConfig appConfig;
	private DeviceConfig deviceConfig;
	private ServerConfig urlConfig;
	private Context context;
	private StringPair deviceIdStore;
	private RuntimeConfig runtimeConfig;
	private StartupTracker startupTracker;
	
	/**
	 * Private, so the static instance is the only one.
	 */
	private ConfigManager() {
		
	}

	/**
	 * 获取配置管理类实例
	 * @return 配置管理类实例
	 */
	public static ConfigManager getInstance() {
		return instance;
	}

	/**
	 * 配置管理类初始化方法
	 * @param context 上下文内容
	 */
	public final void init(Context context) {
		this.context = context;
		// All six helpers are constructed before any of them loads. If a later load throws, the
		// fields are non-null but partly uninitialized; for example, RuntimeConfig would lack its
		// preferences.
		appConfig = new AppConfig();
		deviceConfig = new DeviceConfig();
		urlConfig = new ServerConfig();
		deviceIdStore = new StringPair();
		runtimeConfig = new RuntimeConfig();
		startupTracker = new StartupTracker();

		appConfig.loadConfig(context);
		deviceConfig.attachContext(context);
		urlConfig.loadMetaData(context);
		deviceIdStore.reset();
		runtimeConfig.initPrefs(context);
		startupTracker.init(context);
	}

    /**
     * 获取设备信息
     *
     * @param context 上下文内容
     * @return 设备信息
     */
    public final DeviceInfo buildDeviceInfo(Context context) {
        // Works even before init. A missing helper is replaced by a throwaway one loaded from the
        // given context and not stored, so each such call repeats the full load. After init, the
        // context argument is ignored.
        DeviceInfo deviceInfo = new DeviceInfo();
        if (deviceConfig != null) {
            deviceInfo.resetDeviceInfo(deviceConfig);
        } else {
            DeviceConfig localDeviceConfig = new DeviceConfig();
            localDeviceConfig.attachContext(context);
            deviceInfo.resetDeviceInfo(localDeviceConfig);
        }
        if (appConfig != null) {
            deviceInfo.resetAppInfo(appConfig);
        } else {
            AppConfig localAppConfig = new AppConfig();
            // A throwaway AppConfig reruns the whole manifest load, including its calls into
            // Logger2 and the config2 ConfigManager.
            localAppConfig.loadConfig(context);
            deviceInfo.resetAppInfo(localAppConfig);
        }
        return deviceInfo;
    }

	public final Context getContext() {
		return context;
	}

	public final String getAppVersionName() {
		// This and the forwarding methods below throw NullPointerException if init has not run.
		return appConfig.getAppVersionName();
	}

	public final int getAppVersionCode() {
		return appConfig.getAppVersionCode();
	}

	public final String getApplicationToken() {
		return appConfig.getApplicationToken();
	}

	public final String getChannel() {
		return appConfig.getChannel();
	}

	public final void setApplicationToken(String applicationToken) {
		appConfig.setApplicationToken(applicationToken);
	}

    public final void resolveDeviceId(String deviceIdAssigned, String deviceIdStored) {
        // Both IDs go to DeviceConfig.resolveDeviceId, which decides between the file, the
        // Settings entry and the assigned value.
        deviceConfig.resolveDeviceId(deviceIdAssigned, deviceIdStored);
    }

	public final void setChannel(String channel) {
		appConfig.setChannel(channel);
	}

	public final void setAppVersionName(String appVersionName) {
		appConfig.setAppVersionName(appVersionName);
	}

	public final void saveDeviceId(String deviceId) {
		deviceConfig.saveDeviceId(deviceId);
	}

	public final void setAppVersionCode(int appVersionCode) {
		appConfig.setAppVersionCode(appVersionCode);
	}

	public final int[] getLevelEventNums() {
		return appConfig.getLevelEventNums();
	}

	public final void setSendType(int sendType) {
		// Values outside 0..2 become 0 in AppConfig.setSendType.
		appConfig.setSendType(sendType);
	}

	public final boolean isAssignedDeviceIdRead() {
		return deviceConfig.isAssignedDeviceIdRead();
	}

	public final String getSubscriberId() {
		return deviceConfig.getSubscriberId();
	}

    public final String getSerialNumber() {
        return deviceConfig.getSerialNumber();
    }

	public final String getSubscriberIdSim2() {
		return deviceConfig.getSubscriberIdSim2();
	}

	public final String getImei() {
		return deviceConfig.getImei();
	}

	public final String getAndroidId() {
		return deviceConfig.getAndroidId();
	}

	public final boolean canWriteStorageAndSettings() {
		return deviceConfig.canWriteStorageAndSettings();
	}

	public final boolean canWriteStorage() {
		return deviceConfig.canWriteStorage();
	}

	public final String getManufacturer() {
		return deviceConfig.getManufacturer();
	}

	public final String getNetworkType() {
		return deviceConfig.getNetworkType();
	}

	public final boolean isPermitTraffic() {
		return appConfig.isPermitTraffic();
	}

	public final boolean isCustomDispatch() {
		return appConfig.isCustomDispatch();
	}

	public final URI getPostUri() {
		// The URL getters delegate straight to ServerConfig, with no caching at this level.
		return urlConfig.getPostUri();
	}

	public final URI getRandomPostUri() {
		return urlConfig.getRandomPostUri();
	}

	public final URI getReportUri() {
		return urlConfig.getReportUri();
	}

	public final URI getRandomReportUri() {
		return urlConfig.getRandomReportUri();
	}

	public final String getConfigUrl() {
		return urlConfig.getConfigUrl();
	}

	public final String getDidSyncUrl() {
		return urlConfig.getDidSyncUrl();
	}

	public final String getAppParamsUrl() {
		return urlConfig.getAppParamsUrl();
	}

	public final String getStatisUrl() {
		return urlConfig.getStatisUrl();
	}

	public final String getSdkVersion() {
		return appConfig.getSdkVersion();
	}

    public final void setHostOverride(String host) {
        urlConfig.setHostOverride(host);
    }

    public final String getDeviceIdStoreFirst() {
		// The pair changes only through setDeviceIdStore or the reset in init.
		return deviceIdStore.getFirst();
	}

	public final String getDeviceIdStoreSecond() {
		return deviceIdStore.getSecond();
	}

	public final void setDeviceIdStore(String ds1, String ds2) {
		deviceIdStore.set(ds1, ds2);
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

	public final long getReportTime() {
		// Report, task and analysis times are re-read from preferences on each call, while
		// RuntimeConfig caches the flush time.
		return runtimeConfig.getReportTime();
	}

	public final void saveReportTime() {
		runtimeConfig.saveReportTime();
	}

	public final long getFlushTime() {
		return runtimeConfig.getFlushTime();
	}

	public final void saveFlushTime() {
		runtimeConfig.saveFlushTime();
	}
	
	public final boolean isManufacturerZuk() {
		return appConfig.isManufacturerZuk();
	}
	
	public final long getTaskTime() {
		return runtimeConfig.getTaskTime();
	}

	public final void saveTaskTime() {
		runtimeConfig.saveTaskTime();
	}

    public final void saveAnalysisTime() {
        runtimeConfig.saveAnalysisTime();
    }

    public final long getAnalysisTime() {
        return runtimeConfig.getAnalysisTime();
    }
	
	public final boolean isFirstStart() {
		return startupTracker.isFirstStart();
	}
	
	public final boolean isAutoDispatchData() {
		return appConfig.isAutoDispatchData();
	}
	
	public final long getReportInterval() {
		return appConfig.getReportInterval();
	}
	
	public final long getFlushInterval() {
		return appConfig.getFlushInterval();
	}
	
	public final long getTaskInterval() {
		return appConfig.getTaskInterval();
	}
	
	public final int getDbStorageNum() {
		return appConfig.getDbStorageNum();
	}

	public final boolean isEncryption() {
		return appConfig.isEncryption();
	}
	
	public final int getSendType() {
		return appConfig.getSendType();
	}

	public final String getScreenResolution() {
		// These device getters delegate with no caching here. Some DeviceConfig getters cache
		// their first result, while the ones backed by DeviceIdentify query it every time.
		return deviceConfig.getScreenResolution();
	}

	public final String getMacAddress() {
		return deviceConfig.getMacAddress();
	}

	public final String getWifiName() {
		return deviceConfig.getWifiName();
	}

	public final String getBluetoothMac() {
		return deviceConfig.getBluetoothMac();
	}

	public final String getNetworkOperator() {
		return deviceConfig.getNetworkOperator();
	}

	public final String getSimCardSerial() {
		return deviceConfig.getSimCardSerial();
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

	public final String getModel() {
		return deviceConfig.getModel();
	}

	public final String getDeviceId() {
		return deviceConfig.getDeviceId();
	}

	public final void markDeviceIdAssigned() {
		// Only sets the flag. In these classes, nothing clears it except the new DeviceConfig that
		// init creates.
		deviceConfig.markDeviceIdAssigned();
	}
	
}
