/*
 * Supplies device facts for analytics, most of them computed on first request and cached. It also
 * keeps the assigned device id in step between a system settings entry and a file on external
 * storage. init must run first: it stores the Context and records, once, whether the storage and
 * settings write permissions were granted. Saved ids have the form assigned id, separator char 1,
 * then IMEI. resolveDeviceId and saveDeviceId pick one copy, write it where needed and parse the
 * part before the separator into assignedDeviceId.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.sysinfo.PhoneInfo;
import com.lenovo.lps.reaper.sdk.util.CommonUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.Locale;

public final class DeviceConfig {
	private Context context;
	private String osVersion;
	private boolean hasStoragePermission;
	private boolean hasSettingsPermission;
	private String screenSize;
	private String language;
	private String country;
	private String deviceModel;
	private String manufacturer;
	private String assignedDeviceId;
	private String subscriberId;
	/**
	 * Set by markDeviceIdFinished and never cleared in this class.
	 */
	private boolean deviceIdFinished;
	
	public final String getScreenSize() {
		if (screenSize == null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			screenSize = new StringBuilder().append(displayMetrics.widthPixels)
					.append("x").append(String.valueOf(displayMetrics.heightPixels)).toString();
			screenSize = CommonUtils.escapeString(screenSize);
		}
		return screenSize;
	}
	
	public final String getImei() {
		// Index 0 of the PhoneInfo device id array; getWifiMac uses index 1.
		return PhoneInfo.getInstance(context).getDeviceIds()[0];
	}
	
	public final String getAndroidId() {
		return PhoneInfo.getInstance(context).getAndroidId();
	}
	
	public final String getWifiMac() {
		return PhoneInfo.getInstance(context).getDeviceIds()[1];
	}
	
	public final String getSerialNumber() {
		return PhoneInfo.getInstance(context).getSerialNumber();
	}
	
	public final String getDeviceKey() {
		return PhoneInfo.getInstance(context).getDeviceKey();
	}
	
	public final String getOsVersion() {
		if (osVersion == null) {
			osVersion = CommonUtils.escapeString(android.os.Build.VERSION.RELEASE);
		}
		return osVersion;
	}
	
	public final String getLanguage() {
		if (language == null) {
			// Falls back to en only if the locale reports null; otherwise the value is
			// lower-cased, e.g. EN becomes en.
			language = (Locale.getDefault().getLanguage() == null) ? "en" : Locale
					.getDefault().getLanguage().toLowerCase();
		}
		return language;
	}
	
	public final String getCountry() {
		if (country == null) {
			country = (Locale.getDefault().getCountry() == null) ? "" : Locale
					.getDefault().getCountry().toLowerCase();
		}
		return country;
	}
	
	public final String getDeviceModel() {
		if (deviceModel == null) {
			deviceModel = CommonUtils.escapeString(Build.MODEL);
		}
		return deviceModel;
	}
	
	public final String getManufacturer() {
		if (manufacturer == null) {
			manufacturer = CommonUtils.escapeString(Build.MANUFACTURER);
		}
		return manufacturer;
	}
	
	public final String getAssignedDeviceId() {
		return assignedDeviceId;
	}

	public final String getSubscriberId() {
		if (subscriberId == null) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null result is not cached, so the telephony service is asked again on the next
			// call.
			subscriberId = tm.getSubscriberId();
		}
		return subscriberId;
	}
	
	public final void init(Context context) {
		this.context = context;
		PackageManager pm = this.context.getPackageManager();
		String packageName = this.context.getPackageName();
		int writeExternalStorage = pm.checkPermission(
				"android.permission.WRITE_EXTERNAL_STORAGE", packageName);
		int writeSettings = pm.checkPermission("android.permission.WRITE_SETTINGS", packageName);
		// Checked only here; a permission granted later goes unseen until init runs again.
		this.hasStoragePermission = (writeExternalStorage == PackageManager.PERMISSION_GRANTED);
		this.hasSettingsPermission = (writeSettings == PackageManager.PERMISSION_GRANTED);
	}
	

	public final boolean hasAllPermissions() {
		return this.hasStoragePermission && this.hasSettingsPermission;
	}

	public final boolean hasStoragePermission() {
		return this.hasStoragePermission;
	}
	public final void markDeviceIdFinished() {
		deviceIdFinished = true;
	}
	public final boolean isDeviceIdFinished() {
		Logger.infoTagged("DeviceConfig", "finishReadAssignedDeviceId: " + deviceIdFinished);
		return deviceIdFinished;
	}

	/**
	 * With no stored copy, the settings copy is used only if it ends with the separator plus the
	 * current IMEI, so an id saved with another IMEI is ignored. A stored copy that is missing
	 * from settings or differs from them is written back to the storage file and wins. Example:
	 * storage null and settings "abc" + char 1 + current IMEI give assignedDeviceId abc.
	 */
	public final void resolveDeviceId(String deviceIdFromStorage, String deviceIdFromSetting) {
		String deviceId = null;
		if (deviceIdFromStorage == null) {
			final String _splitChar = "\001";
			if (deviceIdFromSetting != null
					&& deviceIdFromSetting.endsWith(_splitChar + getImei())) {
				deviceId = readDeviceIdFromSettings(deviceIdFromSetting);
			}
		} else if (deviceIdFromSetting == null
				|| !deviceIdFromStorage.equals(deviceIdFromSetting)) {
			saveDeviceIdToStorage(deviceIdFromStorage);
		}
		
		if (deviceId == null) {
			deviceId = deviceIdFromStorage;
		}
		
		if (deviceId != null) {
			parseDeviceId(deviceId);
		}
	}

	/**
	 * Appends char 1 and the IMEI to the new id. An id already present in system settings takes
	 * precedence over it, and if the settings write fails the new full id is used instead. The
	 * chosen value is parsed, then written to storage.
	 */
	public final void saveDeviceId(String deviceId) {
		if (deviceId == null) {
			return;
		}

		String fullDeviceId = new StringBuilder(deviceId).append("\001").append(getImei()).toString();
		String savedDeviceId = readDeviceIdFromSettings(fullDeviceId);
		if (savedDeviceId == null) {
			savedDeviceId = fullDeviceId;
		}
		if (savedDeviceId != null) {
			parseDeviceId(savedDeviceId);
		}
		saveDeviceIdToStorage(savedDeviceId);
	}

	// returns the id already in the system settings, else stores the given one there
	private String readDeviceIdFromSettings(String deviceId) {
		Logger.infoTagged("DeviceConfig", "save device id into system settings.");
		// Any existing value under this key is returned as-is, without being compared with the
		// argument.
		String deviceId2 = Settings.System.getString(context.getContentResolver(),"ReaperAssignedDeviceId");
		if (deviceId2 != null) {
			return deviceId2;
		}
		if (deviceId == null) {
			return null;
		}
		try {
			// Both a false result and a SecurityException yield null, so callers fall back to
			// their own value.
			if (!Settings.System.putString(context.getContentResolver(), "ReaperAssignedDeviceId", deviceId)) {
				deviceId = null;
			}
		} catch (SecurityException e) {
			Log.e("DeviceConfig", e.getMessage());
			deviceId = null;
		}
		return deviceId;
	}
	
	private void saveDeviceIdToStorage(String deviceId) {
		Logger.infoTagged("DeviceConfig", "saving device id into storage.");
		// Skipped silently when init did not record the storage permission.
		if (hasStoragePermission) {
			CommonUtils.writeSdCardFile("/LenovoReaper/did", deviceId);
			Logger.infoTagged("DeviceConfig", "saved device id into storage.");
		}
	}
	
	// the stored value is the assigned id, a separator char 1 and the IMEI
	private void parseDeviceId(String deviceId) {
		if (deviceId == null) {
			return;
		}
		int index = deviceId.indexOf("\001");
		// A value without the separator leaves assignedDeviceId unchanged.
		if (index == -1) {
			return;
		}
		// e.g. "abc" + char 1 + IMEI yields abc.
		assignedDeviceId = deviceId.substring(0, index);
	}
}
