/*
 * A single enum instance holds device and account fields that callers set and that every payment
 * analytics event reuses. buildParams turns them into the common parameter map. trackPaySuccess
 * adds the source and pay type to that map before sending.
 */
package com.lenovo.payplus.stats;

import android.text.TextUtils;

import com.lenovo.api.LenovoPayApi;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.payplus.uitils.ToolUtils;

public enum PayTracker {
	INIT;
	public String openAppId;
	public String childChannel;
	public String lenovoId;
	public String imei;
	public String mac;
	public boolean isPc;
	
	private PayTracker() {
		openAppId = "";
	}

	/**
	 * 统计支付成功
	 */
	public final void trackPaySuccess(String type) {
		ParamMap paramMap = buildParams();
		paramMap.put(4, "source", isPc ? "pc" : "mobile");
		paramMap.put(5, "type", type);
		AnalyticsTracker.getInstance().trackEvent("click", "game_sdk_pay_success", null, 0, paramMap);
	}
	
	/**
	 * Fills slots 1 to 3 and the shared extras; callers add slot 4 for the source and, for
	 * payments, slot 5, so those slot numbers must stay free here.
	 */
	public final ParamMap buildParams() {
		ParamMap paramMap = new ParamMap();
		paramMap.put(1, "did", ToolUtils.getTerminalId(LenovoPayApi.mApp, imei));
		paramMap.put(2, "imei1", imei);
		paramMap.put(3, "mac", mac);
		paramMap.putExtra("openappid", openAppId);
		//帐号联想账户名
		paramMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? "" : lenovoId);
		paramMap.putExtra("SPECIAL_V_NAME","LenovoGameCenter20151224");//发布版本管理
		paramMap.putExtra("SPECIAL_TOKEN","YOUR_REAPER_TOKEN");
		paramMap.putExtra("SPECIAL_V_CODE","1");
		//渠道
		paramMap.putExtra("SPECIAL_CHANNEL", "lestore");
		paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);//子渠道
		return paramMap;
	}
}
