/*
 * Reports a user's login or logout to the certification service and, while the user is online,
 * keeps sending periodic reports. doLoginOut stores the context, status and token in the single
 * INIT instance and posts the signed status. From the reply it takes the interval, an enable flag,
 * a sessionId and pi. If the status was online and reporting is enabled, it replaces any running
 * ReportPauseCount timer; otherwise it cancels that timer. Each tick calls doDataReport, which
 * reuses the stored status, token, sessionId and pi, and cancleReport stops the timer from
 * outside.
 */
package com.lenovo.lsf.lenovoid.userauth.biz;

import android.content.Context;

import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.RealmUtil;
import com.lenovo.lsf.lenovoid.userauth.bean.LoginOutResult;
import com.lenovo.pop.http.PayManager;
import com.lenovo.pop.http.RequestBuilder;
import com.lenovo.pop.http.PollingTimer;
import com.lenovo.pop.util.RequestParams;
import com.lenovo.pop.http.Response;
import com.lenovo.pop.util.SdkUtil;

/**
 * 账号登出发送登入登出状态
 */
public enum LoginOutBiz {
    INIT;

    /**
     * The reply code treated as success.
     */
    private final int RESULT_SUCCESS = 10000;
    private static final String TAG = "LoginOutBiz";
    private Context mContext;
    /**
     * These defaults hold until the first successful doLoginOut reply overwrites them: a 60-second
     * interval, reporting on, no session (-1) and no pi.
     */
    private int duration = 60; //上报间隔 单位秒
    private boolean enableReport = true; //是否需要开启上报功能
    private long sessionId = -1; //后端下发的会话标识 每次上报都要带上
    private String pi = null;//上报时透传给后端 登录时后端下发
    /**
     * Stays 0 until doLoginOut sets it; doDataReport sends whatever value is current.
     */
    private int logStatus = 0; //1:在线 2:离线
    private String st = "";
    private ReportPauseCount pauseCount = null;

    public static final int LOGIN_ONLINE = 1;
    public static final int LOGIN_OFFLINE = 2;

    /**
     * 账号登入登出
     *
     * @param context context
     * @param st st
     * @param channelId 账号登入渠道
     * @param logStatus 1:在线 2:离线
     */
    public final void doLoginOut(final Context context, final String st, final String channelId, final int logStatus) {
        // Stored before the request, so timer ticks and later reports use this context, status and
        // token.
        mContext = context;
        this.logStatus = logStatus;
        this.st = st;
        // the token itself is not written to the log
        LenovoLog.debugTagged(TAG, "doLoginOut st " + (this.st == null || this.st.isEmpty() ? this.st : "***"));
        RequestParams params = new RequestParams();
        params.put("appId", SdkUtil.getAppId());
        params.put("channelId", channelId);
        params.put("deviceModel", DeviceInfo2.getDeviceModel());
        params.put("loginOut", String.valueOf(logStatus));
        params.put("openAppId", RealmUtil.getRealm(context));
        params.put("osVersion", DeviceInfo2.getOsVersion());
        params.put("sdkVersion", "V2.8.2");//标识sdk的版本号
        params.put("sign_type", "RSA2");
        String sign = SdkUtil.sign(params.map);
        params.put("sign", sign);

        RequestBuilder httpRequest = RequestBuilder.post(SdkUtil.getBaseUrl() + "game-ms-user-identify-core/api/gameCertification/loginout")
                .header("realm", RealmUtil.getRealm(context))
                .header("token", this.st)
                .params(params);
        httpRequest.asJson().enqueue(new PayManager<LoginOutResult>(LoginOutResult.class) {
            @Override
            public void onSuccess(Response response) {
                super.onSuccess(response);
                LenovoLog.debugTagged(TAG, "doLoginOut onSuccess " + response.message);
                // A failed or unsuccessful reply returns early and leaves the previous interval,
                // session, pi and timer untouched.
                if (response.data == null || !(response.data instanceof LoginOutResult)) {
                    return;
                }
                LoginOutResult result = (LoginOutResult) response.data;
                if (result == null || result.code != RESULT_SUCCESS || result.data == null) {
                    return;
                }
                // Server values replace the stored ones even for an offline status, so later
                // reports carry the new session.
                duration = result.data.duration;
                enableReport = result.data.enable;
                sessionId = result.data.sessionId;
                pi = result.data.pi;
                // Reads the field at reply time, so if another doLoginOut ran before this reply
                // arrived, its status decides.
                if (LoginOutBiz.this.logStatus == LOGIN_ONLINE && enableReport) {
                    //先取消之前的定时器 防止出现多个定时器问题
                    if (pauseCount != null) {
                        pauseCount.cancel();
                    }
                    // The interval is duration times 1000, so 60 gives 60000, and the largest int
                    // is passed as the tick count.
                    pauseCount = new ReportPauseCount(Integer.MAX_VALUE, duration * 1000, true);
                    pauseCount.start();
                } else {
                    //不需要上报时取消已启动的定时器
                    if (pauseCount != null) {
                        pauseCount.cancel();
                    }
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                LenovoLog.debugTagged(TAG, "doDataReport doLoginOut: " + response.message);
            }
        });
    }

    /**
     * 账号在线状态定时上报
     *
     * @param context context
     */
    public final void doDataReport(final Context context) {
        // Without a network the report is skipped silently; the timer keeps running, so the next
        // tick tries again.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("appId", SdkUtil.getAppId());
        params.put("deviceModel", DeviceInfo2.getDeviceModel());
        params.put("loginOut", String.valueOf(logStatus));
        params.put("openAppId", RealmUtil.getRealm(context));
        params.put("osVersion", DeviceInfo2.getOsVersion());
        // pi and sessionId come from the last successful doLoginOut reply, or are null and -1
        // before one.
        params.put("pi", pi);
        params.put("sdkVersion", "V2.8.2");//标识sdk的版本号
        params.put("sessionId", String.valueOf(sessionId));
        params.put("sign_type", "RSA2");
        String sign = SdkUtil.sign(params.map);
        params.put("sign", sign);

        RequestBuilder httpRequest = RequestBuilder.post(SdkUtil.getBaseUrl() + "game-ms-user-identify-core/api/gameCertification/feedback")
                .header("realm", RealmUtil.getRealm(context))
                .header("token", st)
                .params(params);
        // The reply is read as a plain String and only logged; a failure does not stop the timer.
        httpRequest.asJson().enqueue(new PayManager<String>(String.class) {
            @Override
            public void onSuccess(Response response) {
                super.onSuccess(response);
                LenovoLog.debugTagged(TAG, "doDataReport onSuccess: " + response.data);
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                LenovoLog.debugTagged(TAG, "doDataReport onError: " + response.data);
            }
        });
    }

    /**
     * A timer that calls doDataReport with the stored context on each tick; onFinish does nothing.
     */
    private class ReportPauseCount extends PollingTimer {
        public ReportPauseCount(int maxCount, long interval, boolean isContinuous) {
            super(maxCount, interval, isContinuous);
        }

        @Override
        public void onTick(int currCount) {
            LenovoLog.debugTagged(TAG, "onTick currCount " + currCount);

            //上报定时
            doDataReport(mContext);
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * 关闭上报
     */
    public final void cancleReport() {
        // Cancels without clearing the field; a later doLoginOut cancels it again before starting
        // a new timer.
        if (pauseCount != null) {
            pauseCount.cancel();
        }
    }

}
