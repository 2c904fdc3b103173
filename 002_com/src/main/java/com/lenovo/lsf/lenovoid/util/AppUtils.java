/*
 * Static helpers for an app's manifest meta-data, a calendar-day comparison, dp-to-pixel and score
 * formatting, and a counter of ad displays. The ad helpers share one private SharedPreferences
 * file named "ad" with three keys: alreadyShow, needShow and showTime. A caller sets the plan with
 * setNeedShowCount, calls recordAdShown on each display and clears progress with resetAdShowCount.
 * Each write uses commit, so it is persisted synchronously before the method returns.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.TimeZone;

/**
 * 游戏平台相关工具类
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * 获取metadata
     */
    public static String getMetaData(final String DataName,
            final Context context) {
        String value = null;
        try {
            android.content.pm.ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            android.content.pm.PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Bundle.getString yields null for a key whose value is not a String, such as an
            // integer meta-data entry, so that case also returns null.
            if (metaData == null) {
                return null;
            } else if (metaData.getString(DataName) == null) {
                return null;
            } else {
                value = metaData.getString(DataName);
            }

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            LenovoLog.info(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {

        }
        return value;
    }

    private AppUtils() {
    }


    /**
     * Tries the first meta-data key and falls back to the realm key; an empty string counts as
     * missing. When neither is set it throws instead of returning null, so callers cannot proceed
     * without an app id.
     */
    public static String getAppId(final Context context) {
        String APP_ID = SdkUtils.getMetaData("lenovo.open.appid", context);
        if (!TextUtils.isEmpty(APP_ID)) {
            return APP_ID;
        } else {
            APP_ID = SdkUtils.getMetaData("lenovoid:realm", context);
            if (!TextUtils.isEmpty(APP_ID)) {
                return APP_ID;
            } else {
                throw new RuntimeException("cannot get appid in LenovoGameApi!");
            }
        }

    }

    /**
     * 判断两个时间是否在同一天
     * 
     * @param time1 时间1
     * @param time2 时间2
     * @return boolean
     */
    public static boolean isSameDay(final long time1, final long time2) {
        // The 24-hour window is a cheap pre-check: times a full day or more apart can never share
        // a local date, so only closer pairs reach the day-number comparison.
        long diff = time1 - time2;
        if (diff < 86400000L && diff > -86400000L) {
            if (getDayNumber(time1) == getDayNumber(time2)) {
                return true;
            }
        }
        return false;
    }

    private static long getDayNumber(final long time) {
        // Shifts UTC epoch millis by the default zone's offset at that instant, including daylight
        // time, then divides by one day to get a local day index. With an offset of +8h (28800000)
        // and time 57600000, the sum is 86400000, giving day 1.
        return (time + TimeZone.getDefault().getOffset(time))
                / 86400000L;
    }

    /**
     * 重置显示次数
     */
    public static void resetAdShowCount(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);
        sp.edit().putInt("alreadyShow", 0).commit();
    }

    /**
     * 计划显示次数
     * 
     * @param count 显示总次数
     */
    public static void setNeedShowCount(final Context context, final int count) {
        SharedPreferences sp = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);
        sp.edit().putInt("needShow", count).commit();
    }

    /**
     * 记录显示次数
     */
    public static void recordAdShown(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);
        int count = sp.getInt("alreadyShow", 0);
        int needShow = sp.getInt("needShow", 0);
        LenovoLog.debugTagged(TAG, "AdShowTime(context)="
                + getAdShowTime(context));
        // alreadyShow stops growing once it reaches needShow, so the count never passes the plan;
        // with needShow 0 it stays at 0.
        if (count < needShow) {
            count++;
        }
        // showTime is updated on every call, even when the count is already at its cap.
        sp.edit().putLong("showTime", System.currentTimeMillis())
                .putInt("alreadyShow", count).commit();
    }

    /**
     * 获取广告显示时间
     */
    public static long getAdShowTime(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);
        return sp.getLong("showTime", 0);
    }

    /**
     * 已经显示了几次
     */
    public static int getAlreadyShowCount(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);
        return sp.getInt("alreadyShow", 0);
    }

    /**
     * 计划显示几次
     */
    public static int getNeedShowCount(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);
        return sp.getInt("needShow", 0);
    }

    public static int dpToPx(final Context context, final int dp) {
        // Scales by display density and rounds to the nearest pixel: 16 dp at density 2.75 gives
        // 44 px.
        return Math
                .round((float) dp
                        * context.getResources().getDisplayMetrics().density);
    }

    // 将以十分之一为单位的整数分值格式化为一位小数
    public static String formatScore(final String scoreStr) {
        // Throws NumberFormatException for non-integer input. "45" gives 4.5 and is printed as
        // "4.5"; "7" gives "0.7" because the pattern forces a leading zero.
        float score = (float) Integer.parseInt(scoreStr)
                / 10.0F;
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(score).toString();
    }
}
