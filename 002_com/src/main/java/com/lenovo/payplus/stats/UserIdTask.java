/*
 * Background task that fetches the signed-in account's user id into the shared PayTracker and then
 * sends the SDK entry event, built by PayTracker.buildParams, with the source added.
 */
package com.lenovo.payplus.stats;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.payplus.uitils.LogUtil;

public final class UserIdTask extends AsyncTask<Void, Void, String> {
	final Context context;
	final PayTracker payTracker;

	public UserIdTask(PayTracker tracker, Context context){
		payTracker = tracker;
		this.context = context;
	}

	@Override
	protected final String doInBackground(Void... params) {
		String stData = LenovoIDApi.getStData(context, "cashier.example", true);
		payTracker.lenovoId = LenovoIDApi .getUserId(context, stData, "cashier.example").userId;
		return stData;
	}
	
	@Override
	protected final void onPostExecute(String result) {
		LogUtil.e("联想统计：SDK初始化 ……init lenovoID=" + payTracker.lenovoId + "  version :20151224");
		ParamMap paramMap = payTracker.buildParams();
		paramMap.put(4, "source", payTracker.isPc ? "pc" : "mobile");
		AnalyticsTracker.getInstance().trackEvent("entryenter", "game_sdk", 
												  "Init", 0, paramMap);
	}
}
