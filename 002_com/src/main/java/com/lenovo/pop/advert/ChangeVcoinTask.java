/*
 * Redeems V-coins off the UI thread and passes a user-facing message to the caller's
 * OnAuthenListener. AdvertiseApi.changeVcoin builds the signed array and calls execute, and
 * doInBackground sends it through requestVcoin. onPostExecute then runs on the main thread and
 * turns the returned string into an analytics event and one onFinished call. The listener is
 * called without a null check, so it must be non-null.
 */
package com.lenovo.pop.advert;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.analytics.Analytics;
import com.lenovo.pop.http.HttpException;
import com.lenovo.pop.http.HttpUtil2;
import com.lenovo.pop.http.HttpUtil2.RequestMode;
import com.lenovo.pop.http.ResponseParser;
import com.lenovo.pop.util.ResourceProxy2;
import com.lenovo.pop.util.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

final class ChangeVcoinTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "LenovoAdvertiseServerApi";

    private final Context context;
    private final OnAuthenListener listener;

    ChangeVcoinTask(Context context, OnAuthenListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns "" on HttpException, otherwise the string from parseCashBackAmount. onPostExecute
     * reads that string as the repeat marker, as an amount, or, when it is empty, as a failure.
     */
    private String requestVcoin(String... str) {
        String path = "vb_code_bind.xhtml";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse response = null;

        try {
            response = HttpUtil2.sendRequest(context, RequestMode.PUT, ServerConfig.getServerUrl(), path,
                    str, headers);
        } catch (HttpException e) {
            LenovoLog.debugTagged(TAG, "changeVcoin request exception" + e);
            return "";
        }

        return ResponseParser.parseCashBackAmount(response);
    }

    @Override
    protected void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result)) {
            // The repeat marker is checked before the generic success case, so it reports false
            // with the repeat message instead of being formatted as an amount.
            if (result.equals("RESULT_CODE_REPEAT")) {
                Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_vcoin_repeat");
                String repeat = context.getResources().getString(
                        ResourceProxy2.getIdentifier(context, "string", "com_lenovo_pop_vb_get_repeat"));
                listener.onFinished(false, repeat);
            } else {
                Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_vcoin_success");
                String success = context.getResources().getString(
                        ResourceProxy2.getIdentifier(context, "string", "com_lenovo_pop_vb_get_success"));
                // The success string carries a format placeholder, which is filled with the amount
                // after AppUtils.formatScore.
                listener.onFinished(true, String.format(success, AppUtils.formatScore(result)));
            }
        } else {
            Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_vcoin_fail");
            String faile = context.getResources().getString(
                    ResourceProxy2.getIdentifier(context, "string", "com_lenovo_pop_vb_get_faile"));
            // Here result is empty or null, and the failure text is formatted with that value.
            listener.onFinished(false, String.format(faile, result));
        }

    }

    @Override
    protected String doInBackground(String... params) {
        return requestVcoin(params);
    }


}
