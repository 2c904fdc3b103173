/*
 * Sends analytics events through the AnalyticsTracker singleton. Before sending, it adds the SDK
 * version, the app id and the channel to each event's ParamMap. initAnalyticsTracker must run
 * first, because it fills the static appID, childChannel and mContext that every tracking method
 * reads. Until it runs, trackEventCommon sends nothing and the other methods send an empty app id.
 * event_LoginSUCCESS chains the others: it sorts a login result into success or failure on a
 * background thread, then sends a result event, a user-identity event and a common device event.
 */
package com.lenovo.lsf.lenovoid.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.pop.session.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsDataHelper
{
    private static final String GAME_APPID = "lenovo.open.appid";
    private static final String OLD_REALMID = "lenovoid:realm";
    private static String appID = "";
    /**
     * Set by initAnalyticsTracker. trackEventCommon treats null here as the signal to drop its
     * event, since it needs a context for device info and screen size.
     */
    private static Context mContext = null;
    private static String childChannel;

    /**
     * Returns at once for a null st. Otherwise all work, including the user id lookup, runs on a
     * new thread, so the caller gets no result or error back.
     */
    public static void event_LoginSUCCESS(Context context, final String st, String rid)
    {
        if (st == null) {
            return;
        }
        new Thread(new Runnable()
        {
            public final void run()
            {
                String userID = LenovoIDApi.getUserId(context, st, rid).getUserId();
                LenovoLog.info("debug_userid", "UserID is :" + userID);
                if (userID != null)
                    AnalyticsTracker.getInstance().setUserId(userID);
                // A st starting with USS- or uss-, or equal to cancel in any letter case, counts
                // as a failed login and gives get_st_r_f; anything else counts as success. The
                // prefix check is case-sensitive, so Uss-1 counts as success.
                if ((st.startsWith("USS-")) || (st.startsWith("uss-")) || ("cancel".equalsIgnoreCase(st)))
                {
                    AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_r_f", rid, 0, new ParamMap());
                }
                else
                {
                    AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_r_s", rid, 0, new ParamMap());

                    // The identity event goes out only on success with a known id. An exception
                    // while fetching the user name is logged and swallowed, so the common event
                    // below is still sent.
                    if (userID != null)
                    {
                        LenovoLog.info("debug_userid", "UserID is :" + userID + " and trackEvent_IDUSER");
                        try
                        {
                            AnalyticsDataHelper.trackEvent_IDUSER("__IDUSER__", userID, rid, 0, LenovoIDApi.getUserName(context));
                        }
                        catch (Exception e)
                        {
                            LenovoLog.info("debug_userid", "getUserName exception = " + e.toString());
                        }
                    }
                }

                // Sent for both outcomes, but only once initAnalyticsTracker has set mContext.
                AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_login");
            }
        }).start();
    }


    /**
     * appID is assigned first, so if getAppID throws, none of the three fields change and any
     * earlier initialisation stays in effect.
     */
    public static void initAnalyticsTracker(Context context)
    {
        appID = getAppID(context);
        childChannel = SdkUtils.getChannel(context);
        mContext = context;
    }

    /**
     * Prefers the newer meta-data key and falls back to the old realm key only when the first is
     * empty. It throws when both are empty, which makes initAnalyticsTracker fail.
     */
    private static String getAppID(Context context)
    {
        String appid = SdkUtils.getMetaData(GAME_APPID, context);
        String oldRealm;
        if (!TextUtils.isEmpty(appid))
        {

            return appid;
        }
        else
        {
            oldRealm = SdkUtils.getMetaData(OLD_REALMID, context);
            if (TextUtils.isEmpty(oldRealm))
            {
                throw new RuntimeException("cannot get appid in LenovoGameApi!");
            }
            else return oldRealm;
        }
    }


    public static void trackEvent(String category, String action)
    {
        trackEvent(category, action, null, 0, new ParamMap());
    }


    /**
     * A null map skips all extras and uses the tracker's four-argument overload. A non-null map is
     * changed in place, so a caller that reuses it keeps the added extras.
     */
    public static void trackEvent(String category, String action, String label, int value, ParamMap map)
    {
        if (map != null)
        {
            map.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            map.putExtra("SPECIAL_V_NAME", "SDK.V2.8.2");
            map.putExtra("SPECIAL_V_CODE", "20151224");
            map.putExtra("SPECIAL_CHANNEL", appID);
            map.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LenovoLog.info("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, map);
        }
        else
        {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
        }
    }

    public static void trackEventCommon(String category, String action)
    {
        trackEventCommon(category, action, null, 0, new ParamMap());
    }

    /**
     * A null map is replaced by a new one. Each event is stamped with user id, app and channel
     * ids, device details, screen size such as 1080x1920, and the current time, formatted once and
     * used for both Time and OPTime.
     */
    public static void trackEventCommon(String category, String action, String label, int value, ParamMap map)
    {
        if (mContext != null)
        {
            if (map == null)
            {
                map = new ParamMap();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());

            // Read from the session singleton at call time, not from the login flow above.
            map.putExtra("LenovoID", UserSession.getInstance().userId);

            map.putExtra("GameID", TextUtils.isEmpty(appID) ? "" : appID);
            map.putExtra("ChannelID", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            map.putExtra("IMEI", DeviceInfo2.getImei(mContext));
            map.putExtra("MODEL", DeviceInfo2.getModel());
            map.putExtra("OS", DeviceInfo2.getOsVersion());
            map.putExtra("SDKVersion", "SDK.V2.8.2");
            map.putExtra("Position", "");
            map.putExtra("IP", DeviceInfo2.getIpAddress(mContext));
            map.putExtra("NetType", DeviceInfo2.getNetType(mContext));
            map.putExtra("Signal", DeviceInfo2.getSignal(mContext));
            map.putExtra("Display", mContext.getResources().getDisplayMetrics().widthPixels + "x" + mContext.getResources().getDisplayMetrics().heightPixels);
            map.putExtra("Time", formatter.format(curDate));
            map.putExtra("OPTime", formatter.format(curDate));
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, map);
        }
    }

    /**
     * With a name, builds a new map holding the name plus the usual extras and calls the
     * six-argument overload with an extra 0. With a null name, sends a plain event with no extras.
     */
    public static void trackEvent_IDUSER(String category, String action, String label, int value, String name)
    {

        if (name != null)
        {
            ParamMap paramMap = new ParamMap();
            paramMap.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            paramMap.putExtra("SPECIAL_V_NAME", "SDK.V2.8.2");
            paramMap.putExtra("SPECIAL_V_CODE", "20151224");
            paramMap.putExtra("SPECIAL_CHANNEL", appID);
            paramMap.putExtra("name", name);
            paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LenovoLog.info("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, 0, paramMap);
        }
        else
        {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
        }
    }

    /**
     * Works like trackEvent, but fail_result is both put into the map through put(1, ...) and
     * passed as the label. A null map again sends a plain event.
     */
    public static void trackEventFail(String category, String action, String fail_result, int value, ParamMap map)
    {
        if (map != null)
        {
            map.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            map.putExtra("SPECIAL_V_NAME", "SDK.V2.8.2");
            map.putExtra("SPECIAL_V_CODE", "20151224");
            map.putExtra("SPECIAL_CHANNEL", appID);
            map.put(1, "fail_result", fail_result);
            map.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LenovoLog.info("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category, action, fail_result, value, 0, map);
        }
        else
        {
            AnalyticsTracker.getInstance().trackEvent(category, action, fail_result, value);
        }
    }

    /**
     * Records the failure with value 1 and a fresh map, so the extras are always attached.
     */
    public static void trackEventFail(String category, String action, String fail_result)
    {

        trackEventFail(category, action, fail_result, 1, new ParamMap());
    }

}
