/*
 * Sends game center analytics events from static state. A handler built in the static initializer
 * sends a one-time init event when it receives message 0, with device identifiers and account
 * details. trackEvent2 and trackEventValue build their own parameter maps from the same static
 * fields and send events right away. Every event carries the same channel, version and token
 * extras, and an empty lenovoId is replaced before sending.
 */
package com.lenovo.payplus.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.payplus.bean.UserInfo;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.payplus.uitils.ToolUtils;

public final class GameCenterTracker {
	/**
	 * Set after the init event is sent; the handler checks it, so that event goes out at most
	 * once.
	 */
	private static boolean initialized;
	private static Context context;
	private static Handler handler;
	private static String openAppId;
	private static int price;
	private static String transId;
	private static String appId;
	private static int waresId;
	private static String lenovoId;
	private static String childChannel;
	static {
        initialized = false;
        // Created in the static initializer, so it binds to the looper of the thread that first
        // loads this class; only messages with what 0 are acted on, and that looper handles them
        // one at a time.
        handler = new Handler() {
            @Override
			public final void handleMessage(Message message) {
                switch (message.what) {
                case 0:
                	// 只上报一次初始化事件
                	if(!initialized){
	                    // Reads context, openAppId, lenovoId and childChannel from the static
	                    // fields, so these need values before message 0 is handled; an empty
	                    // lenovoId or childChannel is sent as an empty string.
	                    ParamMap paramMap = new ParamMap();
	                	paramMap.put(1, "did", ToolUtils.getTerminalId(context));
	                    paramMap.put(2, "imei1", ToolUtils.getImei(context));
	                    paramMap.put(3, "mac", ToolUtils.getMacAddress(context));
	                    paramMap.put(4, "androidid", ToolUtils.getAndroidId(context));
	                    paramMap.putExtra("openappid", openAppId);
	                    paramMap.putExtra("lenovoid",TextUtils.isEmpty(lenovoId)?"":lenovoId);
	                    LogUtil.e("联想统计：SDK初始化 ……init lenovoID="+lenovoId);
	
	                	paramMap.putExtra("SPECIAL_V_NAME","LenovoGameCenterV2.8.2");
	                    paramMap.putExtra("SPECIAL_TOKEN","YOUR_REAPER_TOKEN");
	                    paramMap.putExtra("SPECIAL_V_CODE","1");//版本号 自定义，根据实际情况。
	                    //渠道
	                    paramMap.putExtra("SPECIAL_CHANNEL", "lestore");
	                    paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel)?"":childChannel);//子渠道
	                    String userName = LenovoIDApi.getUserName(context) ;
	    				// The account user name is sent as the event label.
	    				AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", "Init", userName, 0, paramMap); 
	                	initialized = true;
	                    LogUtil.e("联想统计：SDK开始事件 ……  LenovoName:"+userName);
                    }
                    break;
                }
            }
        };
        // openAppId starts empty rather than null, so the openappid extra is never null unless
        // reassigned.
        openAppId = "";
	}
	
	/**
	 * Sends an event with payment fields: an empty lenovoId falls back to the user id held by
	 * UserInfo, a null appId or transId and a zero waresId become empty strings, and price is sent
	 * as its decimal text.
	 */
	public static void trackEvent2(String sAction) {
		ParamMap paramMap = new ParamMap();
		//如果lenovoId未设置，在这里设置统计
        paramMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoId)?UserInfo.getInstance().mIAppUserID:lenovoId);
        paramMap.putExtra("appid", appId==null?"":appId);
        paramMap.putExtra("waresid",waresId==0?"":waresId+"");
        paramMap.putExtra("transid", transId==null?"":transId);
        paramMap.putExtra("resultcode","");
        paramMap.putExtra("price",price+"");
        paramMap.putExtra("openappid", openAppId);
    	paramMap.putExtra("SPECIAL_V_NAME","LenovoGameCenterV2.8.2");
        paramMap.putExtra("SPECIAL_TOKEN","YOUR_REAPER_TOKEN");
        paramMap.putExtra("SPECIAL_V_CODE","1");//版本号 自定义，根据实际情况。
        //渠道
        paramMap.putExtra("SPECIAL_CHANNEL", "lestore");
        paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel)?"":childChannel);//子渠道
		try {
			// An empty action name becomes "action"; a failure inside trackEvent is reported to
			// the same tracker as a throwable rather than thrown, though building the map above is
			// outside this guard.
			sAction = TextUtils.isEmpty(sAction) ? "action" : sAction;
			AnalyticsTracker.getInstance().trackEvent("GameCenterEvent",sAction, null, 0, paramMap);
        } catch (Exception e) {
            com.lenovo.lps.reaper.sdk.AnalyticsTracker.getInstance().trackThrowable(e);
        }
	}
	
	/**
	 * Sends value twice, in numbered slot 1 and as the event label, with slot 2 holding an empty
	 * cause.
	 */
	public static void trackEventValue(String action, String value) {
        ParamMap paramMap;
        paramMap = new ParamMap();
        paramMap.put(1, "param", value);
        paramMap.put(2, "cause", "");

        paramMap.putExtra("openappid", openAppId);
        //如果lenovoId未设置，在这里设置统计
        paramMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoId)?UserInfo.getInstance().mIAppUserID:lenovoId);
        paramMap.putExtra("SPECIAL_V_NAME","LenovoGameCenterV2.8.2");
        paramMap.putExtra("SPECIAL_TOKEN","YOUR_REAPER_TOKEN");
        paramMap.putExtra("SPECIAL_V_CODE","1");//版本号 自定义，根据实际情况。
        //渠道
        paramMap.putExtra("SPECIAL_CHANNEL", "lestore");
        paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel)?"":childChannel);//子渠道
		try {
			action = (TextUtils.isEmpty(action)) ? "action" : action;
			AnalyticsTracker.getInstance().trackEvent("GameCenterEvent",
					action, value, 0, paramMap);
        } catch (Exception e) {
            com.lenovo.lps.reaper.sdk.AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }
	
}
