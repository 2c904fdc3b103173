/*
 * Fetches an activation code off the UI thread and reports the outcome to the user.
 * AdvertiseApi.getActivationCode builds the signed name/value array and calls execute.
 * doInBackground hands that array to requestActivationCode, which PUTs it to the server. The
 * string it returns reaches onPostExecute on the main thread, where an empty result means failure
 * and anything else is copied to the clipboard.
 */
package com.lenovo.pop.advert;

import android.content.Context;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.analytics.Analytics;
import com.lenovo.pop.http.HttpException;
import com.lenovo.pop.http.HttpUtil2;
import com.lenovo.pop.http.ResponseParser;
import com.lenovo.pop.util.ResourceProxy2;
import com.lenovo.pop.util.ServerConfig;
import com.lenovo.pop.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

final class ActivationCodeTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "LenovoAdvertiseServerApi";

    private final Context context;

    ActivationCodeTask(Context context) {
        this.context = context;
    }

    /**
     * Returns "" when the request throws HttpException, so onPostExecute treats a network failure
     * the same as an empty parsed code.
     */
    private String requestActivationCode(String... str) {
        String path = "activation_code_bind.xhtml";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse response = null;

        try {
            response = HttpUtil2.sendRequest(context, HttpUtil2.RequestMode.PUT, ServerConfig.getServerUrl(), path,
                    str, headers);
        } catch (HttpException e) {
            LenovoLog.debugTagged(TAG, "getAdvertiseInfo request exception" + e);
            return "";
        }

        return ResponseParser.parseActiveCode(response);
    }

    @Override
    protected void onPostExecute(String data) {
        // TextUtils.isEmpty also covers a null from the parser, so a null result and an empty one
        // both get the failure event and toast.
        if(TextUtils.isEmpty(data)) {
            Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_active_fail");
            ToastUtil.makeText(context, ResourceProxy2.getIdentifier(context, "string", "com_lenovo_pop_active_get_faile")).show();
            return;
        } else {
            Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_active_success");
            // Uses the android.text clipboard and replaces whatever it held before with the code.
            ClipboardManager cm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(data);
            ToastUtil.makeText(context, ResourceProxy2.getIdentifier(context, "string", "com_lenovo_pop_active_get_success")).show();
        }

    }

    @Override
    protected String doInBackground(String... params) {
        return requestActivationCode(params);
    }

}
