/*
 * Collects device and network details: build properties, Android ID, IP address, Wi-Fi MAC, access
 * point BSSID, IMSI and an IMEI. Most readers take their Context from the static
 * LenovoPayApi.mApp, so it must be set before getAndroidId, getIPAddress, getMacAddress,
 * getRouterMacAddress or getIMSI run. The IMEI is whatever was last passed to setImei. When that
 * is null or empty, getIMEI falls back to getPseudoIMEI, which builds a repeatable 15-digit value
 * from Build fields.
 */
package com.lenovo.payplus.uitils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lenovo.api.LenovoPayApi;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.util.TextUtils;

public class LeMachineHelper {
	
	/**
	 * Shared across the process and unset until setImei is called.
	 */
	private  static String imei;
	
	public static void setImei(String value){
		imei=value;
	}
	
	/**
	 * 获取IMEI
	 * @return
	 */
	public static String getIMEI() {
		// Null and empty both count as missing, so setImei("") also selects the pseudo value.
		if(TextUtils.isEmpty(imei)){
			return getPseudoIMEI();
		}
		return imei;
	}

	/**
	 * 获取手机型号
	 * @return
	 */
    public static String getPhoneType() {
        return Build.MODEL;
    }

	/**
	 * 获取手机Android 版本（4.0,2.2等）
	 * 
	 * @return
	 */
    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * 获取手机AndroidId
     * 
     * @return
     */
    public static String getAndroidId() {
    	Application application=	LenovoPayApi.mApp;
		String result = Settings.Secure.getString(application
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		return result;
	}
    
    /**
     * 获取手机网卡IP
     * @return
     */
	public static String getIPAddress() {
		String ipAddress = "";
		Context ctx = LenovoPayApi.mApp;
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, or one that is not connected, the method returns the empty
		// string.
		NetworkInfo nwi = cm.getActiveNetworkInfo();
		if (nwi != null && nwi.isConnected()) {
			if (nwi.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					// Scans every network interface in enumeration order and returns the first
					// non-loopback IPv4 address; IPv6 addresses are skipped, and if none match the
					// result is the empty string.
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& (inetAddress instanceof Inet4Address)) {
								ipAddress = inetAddress.getHostAddress();
								return ipAddress;
							}
						}
					}
					return ipAddress;
				} catch (Exception ex) {
					// A failure while enumerating interfaces is printed to stderr and yields the
					// empty string.
					ex.printStackTrace();
				}
				return ipAddress;
			} else if (nwi.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wm == null ? null : wm.getConnectionInfo();
				if (info != null) {
					int ipaddress = info.getIpAddress();
					String ip = (ipaddress & 0xFF) + "." + ((ipaddress >> 8) & 0xFF)
							+ "." + ((ipaddress >> 16) & 0xFF) + "."
							+ ((ipaddress >> 24) & 0xFF);
					return ip;
				}
			}
		}
		// Network types other than mobile and Wi-Fi also end here with the empty string.
		return ipAddress;
	}
	
	/**
	 * 获取Mac地址
	 * 
	 * @return
	 */
	public static String getMacAddress() {
		// Returned unchanged when there is no WifiManager or connection info. Otherwise it is
		// replaced by whatever WifiInfo reports.
		String macAddress = "00:00:00:00";
		Context ctx = LenovoPayApi.mApp;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		if (info != null) {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}
	
	/**
	 * 获取wifi路由器的Mac地址
	 * @return
	 */
	public static String getRouterMacAddress(){
		String result = "";
		Context ctx = LenovoPayApi.mApp;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		if (info != null) {
			result = info.getBSSID();
		}
		return result;	
	}
	
	
    /**
     * 获取手机IMSI
     * 
     * @return
     */
    public static String getIMSI() {
        // Kept when there is no TelephonyManager. Any exception, such as a SecurityException for a
        // missing permission, turns the result into the empty string instead.
        String result = "0000000000";
        try {
            Context ctx = LenovoPayApi.mApp;
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                result = telephonyManager.getSubscriberId();
            }
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    /**
     * 获取手机品牌型号
     * 
     * @return
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
    

    /**
     * 获取手机设备型号
     *
     * @return
     */
    public static String getDeviceMode() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本号
     * 
     * @return
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


	/**
	 * 根据手机系统属性拼凑虚假的imei
	 * 
	 * @return
	 */
	public static String getPseudoIMEI() {
		// The result is "35" followed by 13 digits, each the length of one Build string modulo 10,
		// giving 15 characters. A BRAND of "google" (6 letters) puts 6 in the fourth position. The
		// same device and build always produce the same value.
		StringBuilder pirmaryId = new StringBuilder("35");
		pirmaryId.append(Build.BOARD.length() % 10).append(
				Build.BRAND.length() % 10).append(
				Build.CPU_ABI.length() % 10).append(
				Build.DEVICE.length() % 10).append(
				Build.DISPLAY.length() % 10).append(
				Build.HOST.length() % 10).append(Build.ID.length() % 10)
				.append(Build.MANUFACTURER.length() % 10).append(
						Build.MODEL.length() % 10).append(
						Build.PRODUCT.length() % 10).append(
						Build.TAGS.length() % 10)
				.append(Build.TYPE.length() % 10).append(
						Build.USER.length() % 10);
		String result = pirmaryId.toString();
		LogUtil.i("doPay", "---getPseudoIMEI getPseudoIMEI--:" + result);
		return result;
	}
    
    
}
