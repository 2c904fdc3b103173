/*
 * Static lookups that read identifiers, network state, locale and build fields from the platform,
 * each returning a string ready to send. getDeviceId and getDeviceIdType both run the same
 * fallback of IMEI, then Android id, then build serial, each calling the lookups afresh. Several
 * methods are plain aliases of another, and the UTF variants URL-encode a build field as UTF-8.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Device and app facts sent with account, ad and analytics requests. Each lookup that the
 * platform refuses (no permission, no SIM) gives null or "".
 */
public final class DeviceInfo2 {
	private DeviceInfo2() {
	}

	/** The IMEI, else the Android id, else the build serial. */
	public static String getDeviceId(Context context) {
		// An empty or null IMEI falls back to the Android id. If that is empty too, the build
		// serial is returned as is.
		String id = getImei(context);
		if (TextUtils.isEmpty(id)) {
			id = getAndroidId(context);
		}
		return TextUtils.isEmpty(id) ? getSnAddr() : id;
	}

	/** Names which of the three getDeviceId gave: "imei", "androidid" or "serial". */
	public static String getDeviceIdType(Context context) {
		// Repeats the lookups rather than reusing getDeviceId, so the two agree only while the
		// values do not change between calls.
		if (!TextUtils.isEmpty(getImei(context))) {
			return "imei";
		}
		return TextUtils.isEmpty(getAndroidId(context)) ? "serial" : "androidid";
	}

	/**
	 * Same result as getDeviceIdType, under a name with different casing.
	 */
	public static String getDeviceidType(Context context) {
		return getDeviceIdType(context);
	}

	public static String getImei(Context context) {
		try {
			// The telephony service may refuse or be missing. A SecurityException, or a null
			// manager dereferenced here, is caught and gives null.
			return telephony(context).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImsi(Context context) {
		try {
			// Guarded the same way as getImei. The platform also returns null when no SIM is
			// present.
			return telephony(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getSimOperator(Context context) {
		try {
			// Unlike the IMEI and IMSI lookups, a failure here gives "" instead of null.
			return telephony(context).getSimOperator();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimOperatorName(Context context) {
		try {
			return telephony(context).getSimOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		// No try block, unlike the telephony lookups, and the value may be null.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSnAddr() {
		return Build.SERIAL;
	}

	public static String getMacAddr(Context context) {
		try {
			WifiInfo info = ((WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// A null connection info gives "". A missing wifi service throws inside the try and
			// also gives "".
			return info == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIpAddress(Context context) {
		try {
			int ip = ((WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
			return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
		} catch (Exception e) {
			return "";
		}
	}

	/** "wifi", "mobile" (with its subtype name) or "" when offline. */
	public static String getNetworkType(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			// A mobile network reports its subtype name, such as "LTE", and "mobile" is used only
			// when that name is empty. Any other network type that is not wifi also takes this
			// branch.
			return TextUtils.isEmpty(info.getSubtypeName()) ? "mobile" : info.getSubtypeName();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetType(Context context) {
		return getNetworkType(context);
	}

	/** The wifi signal level 0-4, "" without wifi. */
	public static String getSignal(Context context) {
		try {
			WifiInfo info = ((WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// Maps RSSI onto five levels from 0 to 4, so -50 dBm gives 4. With no connection info,
			// the failed call is caught and gives "".
			return String.valueOf(WifiManager.calculateSignalLevel(info.getRssi(), 5));
		} catch (Exception e) {
			return "";
		}
	}

	/** Language and country, e.g. "zh_CN". */
	public static String getLang(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// An empty country leaves a trailing underscore, for example "en_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	public static String getLanguage(Context context) {
		return getLang(context);
	}

	/** The calling app: its package name. */
	public static String getSource(Context context) {
		return context.getPackageName();
	}

	public static String getSourceCode(Context context) {
		return getSource(context);
	}

	/** Package name and version name, "pkg:1.0". */
	public static String getNewSource(Context context) {
		// A failed version lookup leaves "pkg:" with nothing after the colon.
		return context.getPackageName() + ":" + getAppVersion(context);
	}

	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Fixed values that are not read from the device.
	 */
	public static String getDeviceCategory() {
		return "phone";
	}

	public static String getDeviceFamily() {
		return "android";
	}

	public static String getDeviceVendor() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceBrandUTF() {
		return utf(Build.BRAND);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	public static String getDeviceModelUTF(Context context) {
		return utf(Build.MODEL);
	}

	public static String getDeviceModelUTFNoContext() {
		return utf(Build.MODEL);
	}

	public static String getOsName() {
		return "Android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getUserAgent() {
		// Uses the platform's http.agent property when set; otherwise builds a string from the
		// release and the model.
		return System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * null is encoded as "". If encoding fails, the input comes back unencoded.
	 */
	private static String utf(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
