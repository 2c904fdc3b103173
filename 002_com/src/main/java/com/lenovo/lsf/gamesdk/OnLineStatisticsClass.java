/*
 * Measures how long the app spends in the foreground, in whole seconds, through activity lifecycle
 * callbacks on the application. Pause and stop add the time since the last mark to a running total
 * and reset the mark; resume only resets it, so background time is left out. When an activity is
 * destroyed and a reporter is set, the total so far goes to it as a string.
 */
package com.lenovo.lsf.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

/**
 * 统计在线时长的管理类
 * 
 * 
 */
class OnLineStatisticsClass {
    /**
     * Created eagerly, so init and setOnLineImpl always act on this one shared state.
     */
    private static final OnLineStatisticsClass INSTANCE = new OnLineStatisticsClass();

    static OnLineStatisticsClass getInstance() {
        return INSTANCE;
    }

    private String TAG = "OnlineStatics";

    /**
     * 每次启动的时间
     */
    private long timeStart = 0;
    /**
     * 活跃时长
     */
    private long timeTotal = 0;

    @SuppressLint("NewApi")
    public void init(final Context context) {
        Application application = (Application) context.getApplicationContext();

        // Integer division drops milliseconds, so each measured interval can be off by up to a
        // second.
        timeStart = System.currentTimeMillis() / 1000;

        // Registered on the application, so callbacks fire for every activity in the app, not only
        // the one passed in.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity arg0, final Bundle arg1) {
                LenovoLog.error(TAG, "onActivityCreated,Activity: " + arg0.getClass().getSimpleName());

            }

            @Override
            public void onActivityDestroyed(final Activity activity) {
                LenovoLog.error(TAG, "onActivityDestroyed,Activity: " + activity.getClass().getSimpleName());
                long timeEnd = System.currentTimeMillis() / 1000;

                // Without a reporter, destroy leaves both the total and the mark unchanged.
                if (impl != null) {
                    long time = timeEnd - timeStart;
                    // Example: mark at 1000 s, destroy at 1030 s and a previous total of 50 give
                    // 80, reported as "80".
                    timeTotal += time;

                    timeStart = System.currentTimeMillis() / 1000;
                    String timeT = String.valueOf(timeTotal);
                    impl.onReportDuration(timeT);
                }

            }

            @Override
            public void onActivityPaused(final Activity activity) {
                LenovoLog.error(TAG, "onActivityPaused,Activity: " + activity.getClass().getSimpleName());
                long timeEnd = System.currentTimeMillis() / 1000;

                long time = timeEnd - timeStart;
                timeTotal += time;

                timeStart = System.currentTimeMillis() / 1000;

            }

            @Override
            public void onActivityResumed(final Activity activity) {
                LenovoLog.error(TAG, "onActivityResumed,Activity: " + activity.getClass().getSimpleName());
                // Resume resets the mark without adding, so the gap since the last pause or stop
                // is not counted.
                timeStart = System.currentTimeMillis() / 1000;
            }

            @Override
            public void onActivitySaveInstanceState(final Activity arg0, final Bundle arg1) {
                LenovoLog.error(TAG, "onActivitySaveInstanceState,Activity: " + arg0.getClass().getSimpleName());

            }

            @Override
            public void onActivityStarted(final Activity arg0) {
                LenovoLog.error(TAG, "onActivityStarted,Activity: " + arg0.getClass().getSimpleName());

            }

            @Override
            public void onActivityStopped(final Activity activity) {
                LenovoLog.error(TAG, "onActivityStopped,Activity: " + activity.getClass().getSimpleName());
                long timeEnd = System.currentTimeMillis() / 1000;
                long time = timeEnd - timeStart;
                timeTotal += time;

                timeStart = System.currentTimeMillis() / 1000;

            }
        });
    }

    /**
     * 上报回调
     */
    private OnLineImpl impl;

    /**
     * 设置上报回调
     * 
     * @param paramOnLineImpl
     */
    public void setOnLineImpl(final OnLineImpl paramOnLineImpl) {
        // The reporter is read at each destroy event, so setting it after init still applies to
        // later events.
        this.impl = paramOnLineImpl;
    }
}
