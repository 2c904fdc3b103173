package com.lenovo.lps.reaper.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state cached at start-up and on each connectivity broadcast. Types as the config items
 * read them: 2 = Wi-Fi, 3 = 3G/4G, 4 = 2G, 0 = another connection, -1 = offline.
 */
public final class NetworkState {

	private static boolean available;
	private static int type = -1;
	private static int subtype;
	private static boolean roaming;

	private NetworkState() {
	}

	public static synchronized void refresh(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		available = info != null && info.isConnected();
		subtype = info == null ? 0 : info.getSubtype();
		roaming = info != null && info.isRoaming();
		if (!available) {
			type = -1;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			type = 2;
		} else if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			type = 0;
		} else if (is2G(subtype)) {
			type = 4;
		} else {
			type = 3;
		}
	}

	private static boolean is2G(int networkSubtype) {
		switch (networkSubtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return true;
		default:
			return false;
		}
	}

	public static boolean isNetworkAvailable() {
		return available;
	}

	public static int getNetworkType() {
		return type;
	}

	public static int getNetworkSubtype() {
		return subtype;
	}

	public static boolean isRoaming() {
		return roaming;
	}
}
