/*
 * Gathers device facts for reporting. Display, OS, locale, model and SIM values are computed
 * lazily on first request and cached, while identifier lookups go to DeviceIdentify on each call.
 * setContext must run before any getter, because it supplies the context and records once whether
 * external-storage and settings write permission were granted. The class also manages the assigned
 * device id, stored as id, separator '\1', local device id. That value is persisted to system
 * settings and to a file on external storage, a value already in settings takes precedence, and
 * only the part before the separator is exposed.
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
import com.lenovo.lps.reaper.sdk.sdac.MultiSIMDeviceInfo;
import com.lenovo.lps.reaper.sdk.util.DeviceIdPath;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Utils;

import java.util.Locale;


public final class DeviceConfig {
	private String osVersion;// "android 2.3.3"
	private String language;
	private String country;
	private String model;// "Lenovo A66"
	private String deviceId;
	private String manufacturer;
	private String imei;
	private String subscriberId;
	/**
	 * Set by markDeviceIdFinished and never cleared in this class.
	 */
	private boolean deviceIdFinished;
	private String subscriberIdSlot1;
	private String screenResolution; // "800x600";
	
	/**
	 * Permission snapshot from setContext; it is not refreshed later.
	 */
	private boolean storagePermission;
	private boolean settingsPermission;
	private Context context;

	public String getScreenResolution(){
		// Computed once from the default display, so a 720 by 1280 screen gives "720x1280".
		if(screenResolution == null){
			DisplayMetrics dm = new DisplayMetrics(); 
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
			wm.getDefaultDisplay().getMetrics(dm);
			screenResolution = dm.widthPixels + "x" + dm.heightPixels;
			screenResolution = Utils.sanitizeText(screenResolution);
		}
		return screenResolution;
	}
	
	public String getLocalDeviceId(){
		// Index 0 of the pair holds the id and index 1 its type.
		return DeviceIdentify.getInstance(context).getDeviceIdAndType()[0];
	}
	
	public String getSerialNumber(){
		return DeviceIdentify.getInstance(context).getSerialNumber();
	}
	
	public String getLocalDeviceIdType(){
		return DeviceIdentify.getInstance(context).getDeviceIdAndType()[1];
	}
	
	public String getMeidHash(){
		return DeviceIdentify.getInstance(context).getMeidHash();
	}
	
	public String getMacAddress(){
		return DeviceIdentify.getInstance(context).getMacAddress();
	}
	
	public String getEmmcCid(){
		return DeviceIdentify.getInstance(context).getEmmcCid();
	}
	
	public String getOsVersion(){
		if(osVersion == null)
			osVersion = Utils.sanitizeText(Build.VERSION.RELEASE);
		return osVersion;
	}
	
	public String getLanguage(){
		if(language == null)
			language = Locale.getDefault().getLanguage() == null ?"en":Locale.getDefault().getLanguage().toLowerCase();
		return language;
	}
	
	public String getCountry(){
		if(country == null)
			country = Locale.getDefault().getCountry() == null ?"":Locale.getDefault().getCountry().toLowerCase();
		return country;
	}
	
	public String getModel(){
		if(model == null)
			model = Utils.sanitizeText(Build.MODEL);
		return model;
	}
	
	public String getManufacturer(){
		if(manufacturer == null)
			manufacturer = Utils.sanitizeText(Build.MANUFACTURER);
		return manufacturer;
	}
	
	public String getDeviceId(){
		return deviceId;
	}
	
	
	
	public String getSubscriberId() {
 		try {
 			// Tries SIM slot 0 first and falls back to TelephonyManager when that is null or
 			// empty. If both give nothing, the null result is not cached and the next call tries
 			// again.
 			if (subscriberId == null) {
 				subscriberId =
 					MultiSIMDeviceInfo.getInstance(context).getSubscriberId(0);
  				if (TextUtils.isEmpty(subscriberId)) {
  					subscriberId =
  							((TelephonyManager) context
  								.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
  				}
 		     }
 			return subscriberId;
 		} catch (SecurityException e) {
 			Logger2.w(DeviceConfig.class.getSimpleName(), "", e);
 		} catch (Exception e) {
			Logger2.w(DeviceConfig.class.getSimpleName(), "", e);
 		}
		return "";
	 }
	
	public String getSubscriberIdSlot1(){
		// A null result is not cached, so each call repeats the lookup until a value comes back.
		if(subscriberIdSlot1 == null){
			subscriberIdSlot1 = MultiSIMDeviceInfo.getInstance(context).getSubscriberId(1);
		}
		return subscriberIdSlot1;
	}
	
	public String getImei(){
		if(imei == null){
			imei = MultiSIMDeviceInfo.getInstance(context).getIMEI(0);			
		}
		return imei;
	}
	
	public String getLenovoSn2(){
		return DeviceIdentify.getInstance(context).getLenovoSn2();
	}
	
	public String getDeviceInfoField7(){
		return DeviceIdentify.getInstance(context).getImei();
	}
	

	public void setContext(Context context){
		this.context = context;
		checkPermissions();
	}
	
	public boolean hasPermissions(){
		return storagePermission && settingsPermission;
	}
	
	public boolean hasStoragePermission(){
		return storagePermission;
	}
	
	public void markDeviceIdFinished(){
		deviceIdFinished = true;
	}
	
	public boolean isDeviceIdFinished(){
		Logger2.d(DeviceConfig.class.getSimpleName(), "finishReadAssignedDeviceId: "+deviceIdFinished);
		return deviceIdFinished;
	}
	//server device Id 
	public void resolveDeviceId(String serverDevId, String sysDevId) {
		// With no server id, the system id is used only when it ends with the separator plus this
		// device's local id, and even then a value already in system settings wins. With a server
		// id, that id is written to storage when it differs from the system id, and it becomes the
		// current id. For example, server null, system "A1\1L9", local "L9" and empty settings:
		// settings gets "A1\1L9" and getDeviceId returns "A1".
		String deviceId = null;
		if(serverDevId == null) {
			if(sysDevId == null) {
				deviceId = null;
			} else {
				int intfg;
				intfg = sysDevId.endsWith("\1"+getLocalDeviceId()) ? 1 : 0;
				if (intfg != 0)
					deviceId = getOrSaveSystemDeviceId(sysDevId);
			}
		} else {
			if(sysDevId == null || !serverDevId.equals(sysDevId))
				saveDeviceIdToStorage(serverDevId);
		}

		// Falls back to the server id, so when both inputs are null nothing changes.
		if(deviceId == null)
			deviceId = serverDevId;
		if(deviceId != null)
			setDeviceIdValue(deviceId);
	}
	
	public void saveDeviceId(String deviceId) {
		if(deviceId == null)
			return;

		// For example, "D7" with local id "L9" becomes "D7\1L9".
		deviceId = deviceId + "\1" + getLocalDeviceId();
		String systemId = getOrSaveSystemDeviceId(deviceId);
		// A value already in system settings replaces the new one, and that value is what gets
		// cached and written to storage.
		if(systemId != null)
			deviceId = systemId;
		setDeviceIdValue(deviceId);
		saveDeviceIdToStorage(deviceId);
	}
	
	//系统设置中设备ID
	private String getOrSaveSystemDeviceId(String deviceId) {
		Logger2.d(DeviceConfig.class.getSimpleName(), "save device id into system settings.");
		// An existing entry is returned without writing, so the first id saved here stays.
		String assignedId = Settings.System.getString(context.getContentResolver(), "ReaperAssignedDeviceId");
		if(assignedId != null)
			return assignedId;

		if(deviceId == null)
			return null;

		try {
			// Returns null when the write fails or WRITE_SETTINGS is refused, and callers then
			// keep their own value.
			return Settings.System.putString(context.getContentResolver(), "ReaperAssignedDeviceId", deviceId) ? deviceId : null;
		} catch(SecurityException e) {
			Logger2.e(DeviceConfig.class.getSimpleName(), e.getMessage());
			return null;
		}
	}
	
	//写文件存储- SD卡
	private void saveDeviceIdToStorage(String devId) {
		Logger2.d(DeviceConfig.class.getSimpleName(), "saving device id into storage.");
		// Skipped without error when external-storage write permission was not granted at
		// setContext.
		if(storagePermission)
		{
			Utils.writeSdFile(DeviceIdPath.getDeviceIdPath(), devId);
			Logger2.d(DeviceConfig.class.getSimpleName(), "saved device id into storage.");
		}
	}
	
	// the stored value has the form "<id>\1<suffix>"; only the id part is kept
	private void setDeviceIdValue(String deviceId) {
		if(deviceId == null)
			return;
		
		int index = deviceId.indexOf('\1');
		// A value without a separator leaves the current id unchanged, so "A1\1L9" sets "A1" but
		// "A1" alone does nothing.
		if(index == -1)
			return;
		
		this.deviceId = deviceId.substring(0, index);
	}
	
	private void checkPermissions() {
		PackageManager pm = context.getPackageManager();
		String pkgName = context.getPackageName();

		// Checks whether the package holds each permission and caches the result; nothing here
		// checks again later.
		int sp = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", pkgName);
		int stp = pm.checkPermission("android.permission.WRITE_SETTINGS", pkgName);
		
		storagePermission = sp == PackageManager.PERMISSION_GRANTED;
		settingsPermission = stp == PackageManager.PERMISSION_GRANTED;
	}
}
