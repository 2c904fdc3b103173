/*
 * Gathers device details. Some are cached in fields on first read: screen size, OS release, model,
 * manufacturer, locale, IMEI and subscriber IDs. Others are fetched from DeviceIdentify on every
 * call. attachContext must run first, since it stores the context every lookup uses and records
 * whether the write-storage and write-settings permissions are granted. Device IDs travel as
 * "id\001suffix" strings, the suffix being getMacAddress. resolveDeviceId and saveDeviceId
 * reconcile such a string between a shared Settings.System entry and a file, and parseDeviceId
 * keeps the part before the separator in deviceId.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.device.DeviceIdentify;
import com.lenovo.lps.reaper.sdk.util.FileUtils;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.StorageLocator;
import com.lenovo.lps.reaper.sdk.sdac.MultiSIMDeviceInfo;

import java.util.Locale;

/**
 * <p>Tec Name: 设备信息</p>
 * <p>Description: 存放终端的设备信息和用户信息</p>
 */
public final class DeviceConfig {
	
	 /**
	  * Null means "not read yet", so a lookup that yields null is repeated on the next call.
	  */
	 private String imei;
	 private String subscriberId;
	 private String subscriberIdSim2;
	 private String deviceId;
	 private String manufacturer;
	 private String model;
	 private String language;
	 private String country;
	 private String screenResolution;
	 private String osVersion;
	 
	 private boolean canWriteStorage;
	 private boolean canWriteSettings;
     /**
      * Set only by markDeviceIdAssigned and never cleared in this class.
      */
     private boolean deviceIdAssigned;
     
	 private Context context;
	 
    public final String getScreenResolution() {
        if (screenResolution == null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Example: widthPixels 1080 and heightPixels 2340 give "1080x2340", which is cached
            // for later calls even if the display metrics change.
            screenResolution = new StringBuilder().append(dm.widthPixels).append("x").append(dm.heightPixels).toString();
            screenResolution = FileUtils.sanitize(screenResolution);
        }
        return screenResolution;
    }

    public final String getMacAddress() {
        // Takes element 0 of DeviceIdentify.getDeviceIdAndType, re-fetched each call. This value
        // is also the suffix joined to stored device IDs, so if it changes, a stored ID no longer
        // matches in resolveDeviceId.
        return DeviceIdentify.getInstance(context).getDeviceIdAndType()[0];
    }

    public final String getWifiName() {
        // Like the getters that follow, this asks DeviceIdentify again on every call and returns
        // what that call returns.
        return DeviceIdentify.getInstance(context).getSimDeviceId();
    }

    public final String getBluetoothMac() {
        return DeviceIdentify.getInstance(context).getDeviceIdAndType()[1];
    }

    public final String getNetworkOperator() {
        return DeviceIdentify.getInstance(context).getSerialNumber();
    }

    public final String getSimCardSerial() {
        return DeviceIdentify.getInstance(context).getMacAddress();
    }

    public final String getNetworkType() {
        return DeviceIdentify.getInstance(context).getMeid();
    }

    public final String getOsVersion() {
        if (osVersion == null) {
            osVersion = FileUtils.sanitize(Build.VERSION.RELEASE);
        }
        return osVersion;
    }

    public final String getLanguage() {
        if (language == null) {
            // Only a null language falls back to "en". An empty language is cached as "".
            language = Locale.getDefault().getLanguage() == null ? "en" : Locale.getDefault().getLanguage().toLowerCase();
        }
        return language;
    }

    public final String getCountry() {
        if (country == null) {
            // Lower-cased, so "US" becomes "us".
            country = Locale.getDefault().getCountry() == null ? "" : Locale.getDefault().getCountry().toLowerCase();
        }
        return country;
    }

    public final String getModel() {
        if (model == null) {
            model = FileUtils.sanitize(Build.MODEL);
        }
        return model;
    }

    public final String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = FileUtils.sanitize(Build.MANUFACTURER);
        }
        return manufacturer;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getSubscriberId() {
        // Tries SIM slot 0 through MultiSIMDeviceInfo, then TelephonyManager. A SecurityException
        // or any other exception returns "" without caching it, so the next call tries again.
        try {
            if (subscriberId == null) {
                subscriberId = MultiSIMDeviceInfo.getInstance(context).getSubscriberId(0);
                if (TextUtils.isEmpty(subscriberId)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // A null result from TelephonyManager leaves the cache empty, so it is
                    // returned as null and looked up again next time.
                    subscriberId = tm.getSubscriberId();
                }
            }
            return subscriberId;
        } catch (SecurityException e) {
            Logger2.logError("DeviceConfig", "", e);
            return "";
        } catch (Exception e) {
            Logger2.logError("DeviceConfig", "", e);
            return "";
        }
    }

    public final String getSubscriberIdSim2() {
        if (subscriberIdSim2 == null) {
            // Uses slot index 1, with neither the TelephonyManager fallback nor the exception
            // handling of getSubscriberId.
            subscriberIdSim2 = MultiSIMDeviceInfo.getInstance(context).getSubscriberId(1);
        }
        return subscriberIdSim2;
    }

    public final String getImei() {
        if (imei == null) {
            imei = MultiSIMDeviceInfo.getInstance(context).getIMEI(0);
        }
        return imei;
    }

	public final String getAndroidId() {
		return DeviceIdentify.getInstance(context).getPadSerialNumber();
	}

    public final String getSerialNumber() {
        return DeviceIdentify.getInstance(context).getEmmcCid();
    }

    public final void attachContext(Context context) {
        this.context = context;
        // Permissions are checked only here. Later grants or revocations go unseen until
        // attachContext runs again.
        checkPermissions();
    }

    public final boolean canWriteStorageAndSettings() {
        // True only when both permissions were granted at attach time.
        return  canWriteStorage && canWriteSettings;
    }

    public final boolean canWriteStorage() {
        return canWriteStorage;
    }

    /**
     * 标记已分配的设备ID已读取
     */
    public final void markDeviceIdAssigned() {
        deviceIdAssigned = true;
    }

    /**
     * 判断已分配的设备ID是否已读取
     */
    public final boolean isAssignedDeviceIdRead() {
        Logger2.debug("DeviceConfig", "finishReadAssignedDeviceId: " + deviceIdAssigned);
        return deviceIdAssigned;
    }

    /**
     * 解析设备ID
     *
     * @param deviceIdAssigned 设备ID
     * @param deviceIdStore    设备ID的文件存储
     */
    public final void resolveDeviceId(String deviceIdAssigned, String deviceIdStore) {
        // With no assigned ID, a stored string ending in the separator plus the current suffix
        // goes to readDeviceIdFromSettings, where an existing Settings value wins. Example:
        // assigned null, stored "abc\001X", current suffix X, empty Settings: "abc\001X" is
        // written there and deviceId becomes "abc". An assigned ID that differs from the stored
        // one is written to the file instead.
        String did = null;
        if (deviceIdAssigned == null) {
            if (deviceIdStore != null && deviceIdStore.endsWith("\001" + getMacAddress())) {
                did = readDeviceIdFromSettings(deviceIdStore);
            }
        } else {
            if (deviceIdStore == null || !deviceIdAssigned.equals(deviceIdStore)) {
                // The assigned ID is written as is, with no separator or suffix appended.
                saveDeviceIdToStorage(deviceIdAssigned);
            }
        }

        if (did == null) {
            // An assigned ID that has no separator is ignored by parseDeviceId, leaving deviceId
            // unchanged.
            did = deviceIdAssigned;
        }

        if (did != null) {
            parseDeviceId(did);
        }
    }

    /**
     * 将指定设备ID保存到文件和Settings
     *
     * @param deviceId 设备ID
     */
    public final void saveDeviceId(String deviceId) {
        if (deviceId == null)
            return;
        // Example: "abc" with suffix X becomes "abc\001X". If Settings already holds an ID, that
        // one replaces it and is the one parsed and written to the file.
        String _did = new StringBuilder(deviceId).append("\001").append(getMacAddress()).toString();
        String settingsId = readDeviceIdFromSettings(_did);
        // If the Settings write fails, the tagged ID itself is applied and stored.
        if (settingsId != null)
            _did = settingsId;
        parseDeviceId(_did);
        saveDeviceIdToStorage(_did);
    }

    /**
     * 从Settings设置中读取设备ID，不存在时写入给定的设备ID
     *
     * @param deviceIdStore 要写入的设备ID
     * @return Settings中的设备ID，写入失败时为null
     */
    private String readDeviceIdFromSettings(String deviceIdStore) {
        Logger2.debug("DeviceConfig", "save device id into system settings.");
        // A value already present is returned as is, even if it differs from the argument. The
        // argument is written only when the key is absent.
        String deviceId = Settings.System.getString(context.getContentResolver(), "ReaperAssignedDeviceId");
        if (deviceId != null) {
            return deviceId;
        }

        if (deviceIdStore == null) {
            return null;
        } else {
            try {
                // A false result or a SecurityException both yield null, so callers fall back to
                // their own string.
                boolean _at = Settings.System.putString(context.getContentResolver(), "ReaperAssignedDeviceId", deviceIdStore);
                return _at ? deviceIdStore : null;
            } catch (SecurityException e) {
                Logger2.error("DeviceConfig", e.getMessage());
                return null;
            }
        }
    }

    /**
     * 将设备ID存储到文件中
     *
     * @param did 设备ID
     */
    private void saveDeviceIdToStorage(String did) {
        Logger2.debug("DeviceConfig", "saving device id into storage.");
        // Without the write-storage grant recorded by checkPermissions, nothing is written and no
        // error is reported.
        if (canWriteStorage) {
            FileUtils.writeToFile(StorageLocator.getDeviceIdFile(), did);
            Logger2.debug("DeviceConfig", "saved device id into storage.");
        }
    }

    private void parseDeviceId(String did) {
        if (did == null)
            return;

        String deviceId;
        // Only the first separator counts: "a\001b\001c" yields "a". A string without one leaves
        // deviceId untouched.
        int index = did.indexOf("\001");
        if (index == -1) {
            return;
        }
        deviceId = did.substring(0, index);
        this.deviceId = deviceId;
    }


    private void checkPermissions() {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        int is_wes_permission = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", pkgName);
        int is_wss_permission = pm.checkPermission("android.permission.WRITE_SETTINGS", pkgName);

        this.canWriteStorage = is_wes_permission == PackageManager.PERMISSION_GRANTED;
        this.canWriteSettings = is_wss_permission == PackageManager.PERMISSION_GRANTED;
    }
}
