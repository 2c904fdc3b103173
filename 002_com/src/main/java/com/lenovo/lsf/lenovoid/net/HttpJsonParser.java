/*
 * Turns account-service HTTP responses into values: error codes, game center entries and user
 * info. Every public method reads the response body to a string with EntityUtils and parses it
 * with org.json, so each response should be handed to only one of them, since a streamed entity
 * cannot be read twice. Parsing failures are printed and swallowed; callers then get null, the
 * HTTP status, false, or a partly filled object instead of an exception.
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpJsonParser {

    private static final String TAG = "HttpJsonParser";

    /**
     * 解析错误信息并输出
     *
     * @param response
     * @return
     */
    public static String parseError(HttpResponse response) {
        try {
            String result = EntityUtils.toString(response.getEntity());
            LenovoLog.debugTagged(TAG, "parseError:" + result);
            // Returns the Code string inside the Error object, or null when the body could not be
            // read or is not such JSON.
            return parseError(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析错误信息并拼成数字
     *
     * @param response
     * @return
     */
    public static int parserIntError(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // A 200 response counts as success and returns 0 without reading the body.
        if (statusCode == 200) return 0;

        // 无法解析出USS错误码时返回HTTP状态码
        int ret = statusCode;
        String responseCode = HttpJsonParser.parseError(response);

        if (responseCode != null) {
            try {
                // For "USS-4114" the head is "USS" and the text from the fifth character parses to
                // 4114; a code shorter than three characters or with a non-numeric tail throws, is
                // caught, and leaves the HTTP status code as the result. A code not starting with
                // USS also keeps the status code.
                String head = responseCode.substring(0, 3);
                if (head.equalsIgnoreCase("USS")) {
                    String temp = responseCode.substring(4);
                    ret = Integer.valueOf(temp);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        LenovoLog.debugTagged(TAG, "parserIntError : ret = " + ret + ","
                + "response = " + responseCode);
        return ret;
    }

    /**
     * Reads Error.Code from the JSON; a missing Error object or unparsable text lands in the catch
     * and gives null, while a missing Code gives an empty string from optString.
     */
    private static String parseError(String result) {
        String errorcode = null;
        try {
            //{"Error":{"Code":"USS-4114","Message":"Invalid service","Module":"FUSION","IDS":"1216"}}
            JSONObject jobj = new JSONObject(result);
            errorcode = jobj.getJSONObject("Error").optString("Code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorcode;

    }

    /**
     * 解析游戏中心信息
     *
     * @param response
     * @return
     */
    public static boolean parserGameCenterInfo(HttpResponse response, List<FloatViewInfo> list) {
        boolean ret = false;
        if (response.getStatusLine().getStatusCode() == 200) {
            try {
                String resultString = EntityUtils.toString(response.getEntity());
                LenovoLog.debugTagged(TAG, "getGameCenterUrl resultstring" + resultString);
                JSONObject json = new JSONObject(resultString);
                // Keys are checked in this fixed order and mapped to types: form to FORUM, gamekey
                // to GIFTPACKAGE, strategy to STRATEGY, vip to VIP, mine to MINE; entries are
                // appended to the caller's list in the same order.
                String [] types = {"form","gamekey","strategy", "vip", "mine"};
                for(int i=0;i<types.length;i++){
                    String type = types[i];
                    // Absent, null or empty-string keys are skipped. A present value that is not a
                    // JSON object makes getJSONObject throw, which ends the loop; entries added
                    // before that stay in the list and the result keeps its earlier value.
                    if(!json.isNull(type) && !TextUtils.isEmpty(json.getString(type))){
                        LenovoLog.debugTagged(TAG, "parserGameCenterInfo type:" + type);
                        JSONObject jobj = json.getJSONObject(type);
                        FloatViewInfo value = new FloatViewInfo();
                        if(type.equalsIgnoreCase("form")){
                            value.setDataType(FloatViewInfo.GameCenterType.FORUM);
                        }else if(type.equalsIgnoreCase("gamekey")){
                            value.setDataType(FloatViewInfo.GameCenterType.GIFTPACKAGE);
                        }else if(type.equalsIgnoreCase("strategy")){
                            value.setDataType(FloatViewInfo.GameCenterType.STRATEGY);
                        }else if(type.equalsIgnoreCase("vip")){
                            value.setDataType(FloatViewInfo.GameCenterType.VIP);
                        }else if(type.equalsIgnoreCase("mine")){
                            value.setDataType(FloatViewInfo.GameCenterType.MINE);
                        }
                        // A missing url leaves the URL null and a missing new flag leaves update
                        // false.
                        if(!jobj.isNull("url")){
                            value.setUrl(jobj.getString("url"));
                        }
                        if(!jobj.isNull("new")){
                            if(jobj.getBoolean("new")){
                                value.setUpate(true);
                            }else{
                                value.setUpate(false);
                            }
                        }
                        list.add(value);
                        // The result is true as soon as one entry has been added.
                        ret = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LenovoLog.debugTagged(TAG, "parserGameCenterInfo error" + e.toString());
            }
        } else {
            LenovoLog.debugTagged(TAG, "parserGameCenterInfo error");
        }

        return ret;
    }

    /**
     * 解析UserInfo
     *
     * @param response
     * @return
     */
    public static UserInfo parseUserInfo(HttpResponse response) {
        // Created before the try so a partly filled object, never null, comes back when parsing
        // fails midway.
        UserInfo userInfo = new UserInfo();
        try {
            String result = EntityUtils.toString(response.getEntity());
            JSONObject jobj = new JSONObject(result);
            JSONObject jIdentityinfo = jobj.getJSONObject("IdentityInfo");

            // AccountID, Username and verified are required: if any is missing getString throws
            // and the fields after it stay unset.
            userInfo.setUserId(jIdentityinfo.getString("AccountID"));
            userInfo.setUserName(jIdentityinfo.getString("Username"));
            if (jIdentityinfo.has("DeviceID")) {
                userInfo.setDeviceID(jIdentityinfo.getString("DeviceID"));
            }
            String verified = jIdentityinfo.getString("verified");
            // Only the string "1" marks the account verified.
            if ((verified != null) && verified.equals("1")) {
                userInfo.setVerified(true);
            } else {
                userInfo.setVerified(false);
            }

            if (jIdentityinfo.has("location")) {
                userInfo.setLocation(jIdentityinfo.getString("location"));
            }

            if (jIdentityinfo.has("Alias")) {
                JSONArray alias = jIdentityinfo.getJSONArray("Alias");
                LenovoLog.debugTagged(TAG, "HHHHHHHH jsonArray = " + alias);
                if ((alias != null) && (alias.length() > 0)) {
                    LenovoLog.debugTagged(TAG, "HHHHHHHH jsonArray.length = " + alias.length());
                    // Only the first alias is kept; further entries are ignored.
                    JSONObject jAlias = alias.getJSONObject(0);

                    BindAccountInfo bindAccountInfo = new BindAccountInfo();
                    bindAccountInfo.setBindName(jAlias.getString("AliasName"));
                    bindAccountInfo.setStatus(jAlias.getString("AliasVerified"));
                    userInfo.setBindAccount(bindAccountInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private HttpJsonParser() {

    }
}
