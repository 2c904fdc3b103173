/*
 * Attaches extra key/value fields to analytics events and passes them to the AnalyticsTracker
 * singleton. init must run first, because it stores the app id, the channel and the context that
 * both tracking methods read. The special-info method sends fixed SDK fields plus the app id and
 * channel. The device-info method sends user, device, network and screen details with a formatted
 * timestamp.
 */
package com.lenovo.pop.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.pop.session.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Analytics {

	/**
	 * Channel read by SdkUtils.getChannel in init; both tracking methods send "" in its place
	 * while it is null or empty.
	 */
	private static String childChannel;
	/**
	 * Starts as "" so events sent before init carry an empty GameID rather than null.
	 */
	private static String gameId = "";
	private static Context appContext = null;

	/**
	 * Prefers the "lenovo.open.appid" meta-data entry and falls back to "lenovoid:realm". If both
	 * are empty or missing it throws before the channel or context is stored, so those keep their
	 * previous values.
	 */
	public static void init(Context context){
		String id = AppUtils.getMetaData("lenovo.open.appid",
                context);
        if (!TextUtils.isEmpty(id)) {
            gameId = id;
        } else {
            id = AppUtils.getMetaData("lenovoid:realm",
                    context);
            if (!TextUtils.isEmpty(id)) {
                gameId = id;
            } else {
                throw new RuntimeException("cannot get appid in LenovoGameApi!");
            }
        }
		childChannel = SdkUtils.getChannel(context);
		appContext	= context;
	}
	
	/**
	 * 设置应用的特殊属性并跟踪事件
	 */
	public static void trackEventWithSpecialInfo(String eventId, String label) {
		ParamMap paramMap = new ParamMap();
		String LIE_SPECIAL_TOKEN = "YOUR_SPECIAL_TOKEN";
		String LIE_SPECIAL_V_NAME = "SDK.V2.8.2"; 
		String LIE_SPECIAL_V_CODE =  "20151224";
		// The app id, not childChannel, goes under SPECIAL_CHANNEL; the child channel is sent
		// separately under its own key.
		String channelId = gameId; 
		paramMap.putExtra("SPECIAL_TOKEN", LIE_SPECIAL_TOKEN);
		paramMap.putExtra("SPECIAL_V_NAME", LIE_SPECIAL_V_NAME);
		paramMap.putExtra("SPECIAL_V_CODE", LIE_SPECIAL_V_CODE);
		paramMap.putExtra("SPECIAL_CHANNEL", channelId);
		paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel)?"": childChannel);
		LenovoLog.info("test","childChannel = "+childChannel);
		AnalyticsTracker.getInstance().trackEvent(eventId, label, null, 0, paramMap);
	}
	
	/**
	 * 跟踪事件信息并且设置相关的信息
	 */
	public static void trackEventWithDeviceInfo(String eventId, String label) {
		ParamMap paramMap = new ParamMap();
		
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// curDate is read once, so Time and OPTime always carry the same instant.
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		paramMap.putExtra("LenovoID", UserSession.getInstance().userId);
		paramMap.putExtra("GameID",  TextUtils.isEmpty(gameId)?"":gameId);//没有应用ID时设置为空
		paramMap.putExtra("ChannelID",TextUtils.isEmpty(childChannel)?"": childChannel);
		paramMap.putExtra("IMEI", DeviceInfo2.getImei(appContext));
		paramMap.putExtra("MODEL", DeviceInfo2.getModel());
		paramMap.putExtra("OS", DeviceInfo2.getOsVersion()); 
		paramMap.putExtra("SDKVersion", "SDK.V2.8.2"); 
		paramMap.putExtra("Position", ""); 
		paramMap.putExtra("IP", DeviceInfo2.getIpAddress(appContext));
		paramMap.putExtra("NetType", DeviceInfo2.getNetworkType(appContext)); 
		paramMap.putExtra("Signal", DeviceInfo2.getSignal(appContext));
		// Dereferences appContext directly, so this fails if init has not stored a context. The
		// value is width, "x", then height in pixels; for example, 1080 and 1920 give "1080x1920".
		paramMap.putExtra("Display", appContext.getResources().getDisplayMetrics().widthPixels+ "x" +appContext.getResources().getDisplayMetrics().heightPixels);
		paramMap.putExtra("Time", df.format(curDate)); 
		paramMap.putExtra("OPTime", df.format(curDate)); 
		AnalyticsTracker.getInstance().trackEvent(eventId, label, null, 0, paramMap);
	}
	
}
