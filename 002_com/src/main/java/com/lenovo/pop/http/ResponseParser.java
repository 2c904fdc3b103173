/*
 * Turns HTTP responses and JSON text into app-side values: a list of AdInfo entries, a list of
 * AppInfo entries, a cash-back amount string and an active-code string. Each response method first
 * requires status 200, then reads the whole entity as a string, logs it and parses it as a JSON
 * object. Failures are not thrown. parseAdvertiseInfo reports them as null, parseAppInfoList
 * returns whatever it parsed before the error, and the two string parsers return an empty string.
 * The ad parser also stores the server's "times" value through AppUtils as a side effect.
 */
package com.lenovo.pop.http;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.advert.AdInfo;
import com.lenovo.pop.advert.AdvertiseList;
import com.lenovo.pop.advert.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser
{
	private static final String TAG = "HttpJsonAdvertiseParser";
    /**
     * Returns a non-null AdvertiseList only when the status is 200 and the JSON has code 100, has
     * code 300, or lacks "code"; for 300 or a missing code the list stays empty. Any other status,
     * any other code and any exception while reading or parsing give null, so null means failure
     * while an empty list means no ads.
     */
    public static AdvertiseList parseAdvertiseInfo(Context context,HttpResponse response)
    {
        AdvertiseList adsList = new AdvertiseList();
        try
        {
        	int i = response.getStatusLine().getStatusCode();
        	if (200 == i)
            {
        		// EntityUtils.toString consumes the entity stream, so the body is read once and
        		// the same string feeds both the log line and the JSON parser.
        		String string = EntityUtils.toString(response.getEntity());
                LenovoLog.debugTagged(TAG, new StringBuilder("parseAdvertiseInfo=").append(string).toString());
                JSONObject jsonObject = new JSONObject(string);
                
                // isNull is true both when "times" is absent and when it is JSON null, so the
                // stored show count changes only when the server sends a value.
                if (!jsonObject.isNull("times"))
                {
                    int j = jsonObject.getInt("times");
                    AppUtils.setNeedShowCount(context, j);
                }
                // When "code" is missing, control falls through and the empty list created above
                // is returned rather than null.
                if (jsonObject.has("code"))
                {
                    int k = jsonObject.getInt("code");
                    // Code 100 is the only code that yields ads; 300 leaves the list empty, and
                    // any other value is handled as an error further down.
                    if (100 == k)
                    {
                        if ((!jsonObject.isNull("body"))){
                        	JSONArray bodyArray = jsonObject.getJSONArray("body");
                            if (null != bodyArray){
                            	for (int m = 0; m < bodyArray.length(); m++)
                                {
                            		JSONObject adJson = bodyArray.getJSONObject(m);
                                    AdInfo adInfo = new AdInfo();
                                    // These four fields are required: getString and getLong throw
                                    // JSONException when a key is missing. That aborts the loop
                                    // and makes the method return null, discarding any ads already
                                    // parsed.
                                    adInfo.id = adJson.getString("adwordid");
                                    adInfo.version = adJson.getString("version");
                                    long beginTime = adJson.getLong("beginTime");
                                    adInfo.beginTime = beginTime;
                                    long endTime = adJson.getLong("endTime");
                                    adInfo.endTime = endTime;
                                    adInfo.shown = false;

                                    if (adJson.has(""))
                                    {
                                    	String resourceUrl = adJson.getString("");
                                    	adInfo.imageUrl = resourceUrl;
                                        if (!TextUtils.isEmpty(resourceUrl))
                                        {
                                            // The suffix keeps the dot, so "pic/banner.png" gives
                                            // ".png". A non-empty URL with no dot makes
                                            // lastIndexOf return -1; substring(-1) then throws,
                                            // and the generic catch below turns the whole result
                                            // into null.
                                            int dotIndex = resourceUrl.lastIndexOf(".");
                                            adInfo.resourceSuffix = resourceUrl.substring(dotIndex);
                                        }
                                    }
                                    
                                    // The optional fields below are copied only when present, so
                                    // absent keys leave the AdInfo defaults in place.
                                    if (adJson.has("weburl"))
                                    {
                                    	String webUrl = adJson.getString("weburl");
                                    	adInfo.webUrl = webUrl;
                                    }
                                    
                                    if (adJson.has("buttonName"))
                                    {
                                    	String buttonName = adJson.getString("buttonName");
                                    	adInfo.buttonName = buttonName;
                                    }
                                    
                                    if (adJson.has("adwordtype"))
                                    {
                                    	String adwordType = adJson.getString("adwordtype");
                                    	adInfo.adwordType = adwordType;
                                    }
                                    
                                    if (adJson.has("app"))
                                    {
                                    	String app = adJson.getString("app");
                                    	// The "app" value is kept as raw JSON text;
                                    	// parseAppInfoList turns text of that shape into AppInfo
                                    	// entries.
                                    	adInfo.appListJson = app;
                                    }
                                    
                                    if (adJson.has("appAdwordId"))
                                    {
                                    	String appAdwordId = adJson.getString("appAdwordId");
                                    	adInfo.appAdwordId = appAdwordId;
                                    }
                                    
                                    if (adJson.has("vbActivityId"))
                                    {
                                    	String vbActivityId = adJson.getString("vbActivityId");
                                    	adInfo.vbActivityId = vbActivityId;
                                    }
                                    
                                    if (adJson.has("html"))
                                    {
                                    	String html = adJson.getString("html");
                                    	adInfo.html = html;
                                    }
                                    
                                    if (adJson.has("showButton"))
                                    {
                                    	String showButton = adJson.getString("showButton");
                                    	// Only the text "1" sets showButton; "0", "true" or any
                                    	// other text leaves it false.
                                    	boolean bool = showButton.equalsIgnoreCase("1");
                                    	adInfo.showButton = bool;
                                    }
                                    
                                    if (adJson.has("title"))
                                    {
                                    	String title = adJson.getString("title");
                                    	adInfo.title = title;
                                    }
                                    
                                    if (adJson.has("loginadType"))
                                    {
                                        // optInt yields 0 when the value is not numeric, so such a
                                        // loginadType sets type 0 and matches neither branch
                                        // below.
                                        int n = adJson.optInt("loginadType");
                                        adInfo.type = n;
                                        // Type 2 reads activecode when present, type 1 reads
                                        // vcoineventid when present, and any other type reads
                                        // neither.
                                        if (2 == adJson.optInt("loginadType"))
                                        {
                                            if (adJson.has("activecode")) {
                                            	String activeCode = adJson.getString("activecode");
                                            	adInfo.activeCode = activeCode;
                                            }
                                        }
                                        else if ((1 == adJson.optInt("loginadType")) && (adJson.has("vcoineventid")))
                                        {
                                        	String vcoinEventId = adJson.getString("vcoineventid");
                                        	adInfo.vcoinEventId = vcoinEventId;
                                        }
                                    }
                                    // Ads are added in the order the server listed them.
                                    adsList.adList.add(adInfo);
                                }
                                
                                AdInfo appAdInfo = new AdInfo();
                                appAdInfo.id = "5";
                                appAdInfo.beginTime = 0;
    				            long appEndTime = System.currentTimeMillis() + 999999990L;
    				            appAdInfo.endTime = appEndTime;
    				            
    				            //app's info
    				            String iconUrl1 = "http://img.appstore.example/icon/app-1.png";
    				            String iconUrl2 = "http://img.appstore.example/icon/app-2.png";
    				            String iconUrl3 = "http://img.appstore.example/icon/app-3.png";
    				            String iconUrl4 = "http://img.appstore.example/icon/app-4.png";
    				            String iconUrl5 = "http://img.appstore.example/icon/app-5.png";
    				            String iconUrl6 = "http://img.appstore.example/icon/app-6.png";
    				            
    				            String appsJson = "[{\"name\": \"开心消消乐\",\"packageName\": \"com.happyelements.AndroidAnimal\",\"iconAddr\":\"" + iconUrl1 + "\",\"versioncode\": 31},{\"name\": \"地铁跑酷\",\"packageName\": \"com.kiloo.subwaysurf\",\"iconAddr\":\"" + iconUrl2 + "\",\"versioncode\": 93},{\"name\": \"水果忍者\",\"packageName\": \"com.halfbrick.fruitninja\",\"iconAddr\":\"" + iconUrl3 + "" + iconUrl4 + "" + iconUrl5 + "\",\"versioncode\": 63},{\"name\": \"单机斗地主(赢话费)\",\"packageName\": \"com.pokercity.yzddz.lenovo\",\"iconAddr\":\"" + iconUrl6 + "\",\"versioncode\": 25}]";
    				            
    				            appAdInfo.buttonName = "";
    				            appAdInfo.adwordType = "1";
    				            appAdInfo.appListJson = appsJson;
                            }
                        }
                    }
                    else if (300 == k)
                    {
                    	
                    }
                    else
                    {
                        // Any code other than 100 and 300 is an error. "message" is read with
                        // getString, so a missing message throws and is caught below, which still
                        // ends in null.
                        String message = jsonObject.getString("message");
                        
                        LenovoLog.debugTagged(TAG, new StringBuilder("error msg = ").append(message).toString());
                        LenovoLog.debugTagged(TAG, new StringBuilder("status code  = ").append(k).toString());
                        adsList = null;
                    }
                }
            }
            else
            {
            	// A non-200 status skips body parsing entirely and yields null.
            	LenovoLog.debugTagged(TAG, "net work error");
                adsList = null;
            }
        }
        catch (JSONException jsonException)
        {
        	// Malformed text, a missing required key or a value of the wrong type lands here.
        	jsonException.printStackTrace();
            LenovoLog.debugTagged(TAG, new StringBuilder("JSONException=").append(jsonException.toString()).toString());
            adsList = null;
        }
        catch (ParseException p)
        {
        	// This is android.net.ParseException, as imported, not the Apache HTTP ParseException.
        	p.printStackTrace();
            LenovoLog.debugTagged(TAG, new StringBuilder("ParseException=").append(p.toString()).toString());
            adsList = null;
        }
        catch (Exception e1)
        {
        	// The last handler covers everything else, such as an I/O error while reading the
        	// entity or the substring failure above, so this method does not throw checked or
        	// runtime exceptions to its caller.
        	e1.printStackTrace();
            LenovoLog.debugTagged(TAG, new StringBuilder("exception=").append(e1.toString()).toString());
            adsList = null;
        }
        return adsList;
    }
    
    /**
     * Parses a JSON array of app objects into AppInfo entries in array order; each of the four
     * keys is optional and a missing one leaves that field at its default. On an error the
     * exception is only logged and the list built so far is returned. For [{"name":"A"}, 5] the
     * result is one entry, because the first element parses and getJSONObject fails on the second.
     */
    public static List<AppInfo> parseAppInfoList(String json)
    {
        List<AppInfo> appsList = new ArrayList<AppInfo>();
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                if (jsonObject.has("iconAddr"))
                {
                    String iconAddr = jsonObject.getString("iconAddr");
                    appInfo.iconAddr = iconAddr;
                }
                if (jsonObject.has("name"))
                {
                    String name = jsonObject.getString("name");
                    appInfo.name = name;
                }
                if (jsonObject.has("packageName"))
                {
                    String packageName = jsonObject.getString("packageName");
                    appInfo.packageName = packageName;
                }
                if (jsonObject.has("versioncode"))
                {
                    // A versioncode that is not numeric throws here, so the current element is not
                    // added and the loop ends.
                    int j = jsonObject.getInt("versioncode");
                    appInfo.versionCode = j;
                }
                appsList.add(appInfo);
            }
        }
        catch (Exception exception)
        {
            LenovoLog.debugTagged(TAG, new StringBuilder("parseAdvertiseAppInfo=e=").append(exception.toString()).toString());
        }
        return appsList;
    }
    
    /**
     * Returns the "cashBackAmount" text when the status is 200, resultCode is 0 and body is
     * non-null, and the marker "RESULT_CODE_REPEAT" when resultCode is 19. Every other case,
     * including a non-200 status, a missing resultCode, other codes and any exception, yields an
     * empty string.
     */
    public static String parseCashBackAmount(HttpResponse response)
    {
        String result = "";
        try
        {
        	int i = response.getStatusLine().getStatusCode();
            if (200 == i)
            {
            	String string = EntityUtils.toString(response.getEntity());
                LenovoLog.debugTagged(TAG, new StringBuilder("parseAdvertiseInfo=").append(string).toString());
                JSONObject jsonObject = new JSONObject(string);
                
                if (jsonObject.has("resultCode"))
                {
                    int resultCode = jsonObject.getInt("resultCode");
                    if (0 == resultCode)
                    {
                        if (!jsonObject.isNull("body"))
                        {
                        	// getString throws when body lacks cashBackAmount; the assignment then
                        	// never happens and result stays empty.
                        	result = jsonObject.getJSONObject("body").getString("cashBackAmount");
                        }
                    }
                    else
                    {
                    	// Code 19 gets its own marker string, distinct from both an amount and the
                    	// empty failure value.
                    	if (19 == resultCode)
                        {
                    		result = "RESULT_CODE_REPEAT";
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            LenovoLog.debugTagged(TAG, new StringBuilder("parseBindInfo=e=").append(e.toString()).toString());
        }
        return result;
    }
    
    /**
     * Follows the same flow as parseCashBackAmount but reads body.activecode and has no special
     * code. Only resultCode 0 with a non-null body yields a value; everything else yields an empty
     * string.
     */
    public static String parseActiveCode(HttpResponse response)
    {
        String result = "";
        try
        {
        	int i = response.getStatusLine().getStatusCode();
            if (200 == i)
            {
            	String string = EntityUtils.toString(response.getEntity());
            	LenovoLog.debugTagged(TAG, new StringBuilder("parseAdvertiseInfo=").append(string).toString());
            	JSONObject jsonObject = new JSONObject(string);
                
            	if (jsonObject.has("resultCode"))
                {
                    int resultCode = jsonObject.getInt("resultCode");
                    if ((0 == resultCode) && (!jsonObject.isNull("body")))
                    {
                    	result = jsonObject.getJSONObject("body").getString("activecode");
                    }
                }
            }
            
        }
        catch (Exception e)
        {
        	LenovoLog.debugTagged(TAG, new StringBuilder("parseBindInfo=e=").append(e.toString()).toString());
            result = "";
        }
        return result;
    }
}
