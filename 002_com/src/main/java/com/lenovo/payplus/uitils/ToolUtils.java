package com.lenovo.payplus.uitils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device ids of the paying terminal, looked up through the given Context.
 */
public final class ToolUtils {

    /**
     * The terminal id: the IMEI, or the Android id where there is none.
     */
    public static String getTerminalId(Context context) {
        return getTerminalId(context, getImei(context));
    }

    public static String getTerminalId(Context context, String imei) {
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    /**
     * The device id, or the pseudo IMEI when it may not be read.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception e) {
            LogUtil.w("ToolUtils", "getImei: " + e);
        }
        return LeMachineHelper.getPseudoIMEI();
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
