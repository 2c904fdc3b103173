/*
 * Gives the paying terminal's identifiers. The terminal id prefers the device id from
 * LeMachineHelper and falls back to the Android id, while the Wi-Fi MAC address is read
 * separately.
 */
package com.lenovo.payplus.uitils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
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
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the Android
        // id; a given imei such as "8612" is returned unchanged.
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    /**
     * The device id as the cashier knows it (LeMachineHelper).
     */
    public static String getImei(Context context) {
        // The context is not used; the id comes only from LeMachineHelper.
        return LeMachineHelper.getIMEI();
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With no Wi-Fi service or no connection info, the address is "".
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
