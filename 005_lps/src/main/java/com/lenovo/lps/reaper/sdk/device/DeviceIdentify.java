package com.lenovo.lps.reaper.sdk.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lenovo.lps.reaper.sdk.util.SystemPropertyReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;

/**
 * The device's own identifiers. The local id is the first one the app may read: IMEI, Wi-Fi MAC,
 * then the Android id; its type names which one it is.
 */
public final class DeviceIdentify {

	private static DeviceIdentify instance;

	public static synchronized DeviceIdentify getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIdentify(context.getApplicationContext() == null ? context : context.getApplicationContext());
		}
		return instance;
	}

	private final Context context;
	private String[] idAndType;

	private DeviceIdentify(Context context) {
		this.context = context;
	}

	public synchronized String[] getDeviceIdAndType() {
		if (idAndType == null) {
			String id = getImei();
			String type = "imei";
			if (id.length() == 0) {
				id = getMacAddress();
				if ("02:00:00:00:00:00".equalsIgnoreCase(id)) {
					id = "";
				}
				type = "mac";
			}
			if (id.length() == 0) {
				id = clean(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				type = "androidid";
			}
			idAndType = new String[] { id, type };
		}
		return idAndType;
	}

	/**
	 * An id the app hands in replaces the device's own; a null id keeps the device's.
	 */
	public synchronized void setAppDeviceId(String id, String type) {
		if (id != null) {
			idAndType = new String[] { id, type };
		}
	}

	public String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return clean(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getMeidHash() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String meid = tm.getMeid();
			if (meid == null || meid.length() == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(meid.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return clean(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public String getSerialNumber() {
		return clean(Build.SERIAL);
	}

	public String getEmmcCid() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"));
			try {
				return clean(reader.readLine());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	public String getLenovoSn2() {
		return clean(SystemPropertyReader.getProperty("ro.lenovosn2", ""));
	}

	private static String clean(String value) {
		return value == null ? "" : value.trim();
	}
}
