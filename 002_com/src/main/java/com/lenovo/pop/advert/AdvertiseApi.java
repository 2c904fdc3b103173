/*
 * Builds signed form requests for the advertising, V-coin and activation-code endpoints of the
 * configured server. Each signing method puts its parameters into a TreeMap so they join in key
 * order as "k=v&...". It drops the trailing ampersand and applies MD5 twice, appending the key
 * before each pass, and sends the hex result as "sign" beside the plain parameters.
 * getAdvertiseInfo, getRichTextAdvertiseInfo and sendAdvertiseInfoEvent block on the calling
 * thread, while changeVcoin and getActivationCode hand their arrays to AsyncTasks that report back
 * later.
 */
package com.lenovo.pop.advert;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.http.HttpException;
import com.lenovo.pop.http.HttpUtil2;
import com.lenovo.pop.http.HttpUtil2.RequestMode;
import com.lenovo.pop.http.ResponseParser;
import com.lenovo.pop.util.ServerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;

public final class AdvertiseApi {

    private final static String TAG = "LenovoAdvertiseServerApi";

    /**
     * KEY signs every request here; KEY_TN replaces it only in changeVcoin, and only when the
     * configured server URL equals the constant checked there.
     */
    private static final String KEY = "<SDK_ADWORD_SIGN_KEY>";
    private static final String KEY_TN = "<MOBILE_ADWORD_SIGN_KEY>";

    /**
     * Returns the parsed list, or null when the request throws HttpException; whatever
     * parseAdvertiseInfo gives back is passed through unchanged.
     */
    public static AdvertiseList getAdvertiseInfo(Context context, String appid, String adwordid, String userId, String version) {
        LenovoLog.debugTagged(TAG, "getAdvertiseInfo start!");

        // screentype stays "0" for a non-Activity context or for an orientation that is neither
        // landscape nor portrait, and only portrait yields "1". The value read below is the
        // current configuration orientation.
        String screentype = "0";
        if (context instanceof Activity) {
            int requestedOrientation = context.getResources().getConfiguration().orientation;
            if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                screentype = "0";
            } else if (requestedOrientation == Configuration.ORIENTATION_PORTRAIT) {
                screentype = "1";
            }
        }
        // The TreeMap orders the keys, so the signed text always runs adwordid, adwordtype, appid,
        // screentype, userid (when present), version, whatever order they were put in.
        Map<String,String> map = new TreeMap<String,String>();
        map.put("appid", appid);
        map.put("adwordtype", "1");
        map.put("adwordid", adwordid);
        map.put("screentype", screentype);
        map.put("version", version);
        if (!TextUtils.isEmpty(userId)) {
            map.put("userid", userId);
        }
        String temp = "";

        try {
            for (Map.Entry<String, String> item : map.entrySet()) {
                String key = item.getKey().toString();
                String value = item.getValue().toString();
                // With appid "7", adwordid "9", screentype "1", version "2" and no user, temp
                // becomes "adwordid=9&adwordtype=1&appid=7&screentype=1&version=2&".
                temp += key + "=" + value + "&";
            }
        } catch (Exception e) {}

        String key = KEY;
        // Removes the final "&" so the signed text ends with the last value.
        temp = temp.substring(0, temp.length() - 1);
        // Two rounds: the first hashes the parameter text plus the key, and the second hashes that
        // 32-character lowercase hex digest plus the key again.
        temp = DigestUtil.md5Hex(temp+key);
        temp = DigestUtil.md5Hex(temp+key);

        String[] params = null;

        // userid is left out of both the sign and the request when userId is empty, so the fields
        // sent match the ones signed.
        if (TextUtils.isEmpty(userId)) {
            params = new String[]{"appid", appid, "adwordtype", "1", "adwordid", adwordid, "screentype",
                    screentype, "version", version, "sign", temp};
        } else {
            params = new String[]{"appid", appid, "adwordtype", "1", "adwordid", adwordid, "screentype",
                    screentype, "version", version, "userid", userId, "sign", temp};
        }

        String path = "mobile_adword.xhtml";
        LenovoLog.debugTagged(TAG, "getAdvertiseInfo requestRetryHttp!");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response = null;
        try {
            response = HttpUtil2.sendRequest(context, RequestMode.PUT, ServerConfig.getServerUrl(), path, params, headers);
        } catch (HttpException e) {
            LenovoLog.debugTagged(TAG, "getAdvertiseInfo request exception"+e);
            return null;
        }

        LenovoLog.debugTagged(TAG, "getAdvertiseInfo parseAdvertiseInfo!");
        AdvertiseList getinfo =	ResponseParser.parseAdvertiseInfo(context, response);

        if(getinfo !=null ){
            LenovoLog.debugTagged(TAG, "getAdvertiseInfo getinfo="+(getinfo.adList!=null?getinfo.adList.size():""));
        }

        return getinfo;
    }

    /**
     * Rich-text variant with a fixed adwordid "1-2-6". Besides the signed fields, it sends the
     * device IMEI, model, brand, system version and an SDK version string, none of which are part
     * of the sign. Returns null on HttpException.
     */
    public static AdvertiseList getRichTextAdvertiseInfo(Context context, String appid, String userId, String version) {
        LenovoLog.debugTagged(TAG, "getAdvertiseInfo richtext start");

        String screentype = "0";
        String adwordid = "1-2-6";
        if (context instanceof Activity) {
            // Sends the Activity's requested orientation constant as a number. For example,
            // SCREEN_ORIENTATION_PORTRAIT gives "1" and SCREEN_ORIENTATION_UNSPECIFIED gives "-1",
            // while a non-Activity context keeps "0".
            int requestedOrientation = ((Activity) context).getRequestedOrientation();
            screentype = String.valueOf(requestedOrientation);
        }

        Map<String, String> map = new TreeMap<String, String>();
        map.put("appid", appid);
        map.put("adwordtype", "1");
        map.put("adwordid", adwordid);
        map.put("screentype", screentype);
        map.put("version", version);
        if (!TextUtils.isEmpty(userId)) {
            map.put("userid", userId);
        }
        String temp = "";

        try {
            for (Map.Entry<String, String> item : map.entrySet()) {
                String key = item.getKey().toString();
                String value = item.getValue().toString();
                temp += key + "=" + value + "&";
            }
        } catch (Exception e) {

        }

        String key = KEY;

        temp = temp.substring(0, temp.length() - 1);
        temp = DigestUtil.md5Hex(temp + key);
        temp = DigestUtil.md5Hex(temp + key);

        // Both arrays are built up front, and the request picks paramsWithoutUser when userId is
        // empty, matching the sign, which then also leaves userid out.
        String[] params = new String[] { "appid", appid, "adwordtype", "1", "adwordid", adwordid, "screentype",
                screentype, "version", version, "userid", userId, "sign", temp, "imei",
                DeviceInfo2.getImei(context), "devicemodel", DeviceInfo2.getDeviceModel(), "devicebrand",
                DeviceInfo2.getDeviceBrand(), "systemversion", DeviceInfo2.getSystemVersion(), "sdkversion",
                "V2.8.2" };
        String[] paramsWithoutUser = new String[] { "appid", appid, "adwordtype", "1", "adwordid", adwordid,
                "screentype", screentype, "version", version, "sign", temp, "imei", DeviceInfo2.getImei(context),
                "devicemodel", DeviceInfo2.getDeviceModel(), "devicebrand", DeviceInfo2.getDeviceBrand(),
                "systemversion", DeviceInfo2.getSystemVersion(), "sdkversion", "V2.8.2" };

        String path = "mobile_adword.xhtml";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response = null;
        try {
            // The log loop always prints the array with userid, even when the other array is the
            // one sent.
            for (int i = 0; i < params.length; ++i) {
                LenovoLog.debugTagged(TAG, "richtext HttpUtil.params： index = " + i + " param = " + params[i]);
            }
            response = HttpUtil2.sendRequest(context, RequestMode.PUT, ServerConfig.getServerUrl(), path,
                    TextUtils.isEmpty(userId) ? paramsWithoutUser : params, headers);
        } catch (HttpException e) {
            LenovoLog.debugTagged(TAG, "getAdvertiseInfo richtext request exception" + e);
            return null;
        }
        LenovoLog.debugTagged(TAG, "getAdvertiseInfo parseAdvertiseInfo richtext!");
        AdvertiseList getinfo = ResponseParser.parseAdvertiseInfo(context, response);

        if (getinfo != null) {
            LenovoLog.debugTagged(TAG, "getAdvertiseInfo richtext getinfo=" + (getinfo.adList != null ? getinfo.adList.size() : ""));
            // Entries that are null or have no id are skipped only for logging; the list is
            // returned with them intact.
            if (getinfo.adList != null)
            for (AdInfo info : getinfo.adList) {
                if (info == null) {
                    continue;
                }
                if (info.id == null) {
                    continue;
                }
                LenovoLog.debugTagged(TAG, "AdvertiseInfo richtext info : " + "id = " + info.id + " html = " + info.html);

            }
        } else {
            LenovoLog.debugTagged(TAG, "getAdvertiseInfo richtext getinfo= null");
        }

        return getinfo;
    }

    /**
     * 上报广告事件
     */
    public static void sendAdvertiseInfoEvent(Context context, String type, String id) {
        // Sends type and id as plain, unsigned form fields. The response is only logged, and an
        // HttpException is logged and swallowed, so callers get no result either way.
        LenovoLog.debugTagged(TAG, "sendAdvertiseInfo_event start");

        String[] params = new String[] { "type", type, "noticeWordId", id };

        String path = "mobile_adword_one.xhtml";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response = null;
        try {
            for (int i = 0; i < params.length; ++i) {
                LenovoLog.debugTagged(TAG, "HttpUtil.params： index = " + i + " param = " + params[i]);
            }
            response = HttpUtil2.sendRequest(context, RequestMode.PUT, ServerConfig.getServerUrl(), path,
                    params, headers);
            LenovoLog.debugTagged(TAG, "sendAdvertiseInfo_event response" + response);
        } catch (HttpException e) {
            LenovoLog.debugTagged(TAG, "sendAdvertiseInfo_event request exception" + e);
            return;
        }

    }

    /**
     * 兑换V币，结果通过 listener 回调
     */
    public static void changeVcoin(Context context, String appid, String authName, String appAdwordId,
            String vbActivityId, OnAuthenListener listener) {
        // Signs appid, authName, appAdwordId and vbActivityId, which the TreeMap sorts as
        // appAdwordId, appid, authName, vbActivityId. It then starts ChangeVcoinTask, whose
        // onPostExecute later calls the listener on the main thread.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("appid", appid);
        map.put("authName", authName);
        map.put("appAdwordId", appAdwordId);
        map.put("vbActivityId", vbActivityId);

        String temp = "";

        try {
            for (Map.Entry<String, String> item : map.entrySet()) {
                String key = item.getKey().toString();
                String value = item.getValue().toString();
                temp += key + "=" + value + "&";
            }
        } catch (Exception e) {

        }

        final String key;

        // The key depends on which server ServerConfig currently points to, so switching the
        // server URL also switches the key used for this sign.
        if ("https://vb.server.example/".equals(ServerConfig.getServerUrl())) {
            key = KEY_TN;
        } else {
            key = KEY;
        }

        temp = temp.substring(0, temp.length() - 1);
        temp = DigestUtil.md5Hex(temp + key);
        temp = DigestUtil.md5Hex(temp + key);

        // The order of this array is independent of the signing order, which the TreeMap fixed
        // above.
        String[] params = new String[] { "authName", authName, "appid", appid, "appAdwordId", appAdwordId,
                "vbActivityId", vbActivityId, "sign", temp };

        LenovoLog.debugTagged(TAG, "changeVcoin params：authName=" + authName + ",appid=" + appid
                + ",appAdwordId=" + appAdwordId + ",vbActivityId=" + vbActivityId + ",sign=" + temp);
        new ChangeVcoinTask(context, listener).execute(params);
    }

    /**
     * 获取激活码，成功后复制到剪贴板
     */
    public static void getActivationCode(Context context, String authName, String appAdwordId) {

        // Signs authName and appAdwordId, sorted as appAdwordId then authName, with KEY. It then
        // starts ActivationCodeTask, which shows a toast and, on success, copies the code to the
        // clipboard.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("authName", authName);
        map.put("appAdwordId", appAdwordId);


        String temp = "";

        try {
            for (Map.Entry<String, String> item : map.entrySet()) {
                String key = item.getKey().toString();
                String value = item.getValue().toString();
                temp += key + "=" + value + "&";
            }
        } catch (Exception e) {

        }

        final String key;

        key = KEY;

        temp = temp.substring(0, temp.length() - 1);
        temp = DigestUtil.md5Hex(temp + key);
        temp = DigestUtil.md5Hex(temp + key);

        String[] params = new String[] { "authName", authName, "appAdwordId",  appAdwordId, "sign", temp };

        new ActivationCodeTask(context).execute(params);
    }

}
