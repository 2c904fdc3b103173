/*
 * Public entry point that games use to start the SDK, log in, pay, quit and check real-name
 * status, mostly by passing calls through to the ID and payment APIs. doInit checks the app ID
 * against the manifest, then chains setup through callbacks: device ID first, then the ID service,
 * and only when that finishes, payment, the toolbar and online-time tracking. doPay validates a
 * GamePayRequest and either forwards its map to the payment API or shows an error dialog.
 */
package com.lenovo.lsf.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.api.LenovoPayApi;
import com.lenovo.lsf.gamesdk.oaid.InitAvatarCallBack;
import com.lenovo.lsf.gamesdk.oaid.LeDeviceBiz;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.api.OnAuthVerifyListener;
import com.lenovo.lsf.lenovoid.api.OnInitFinishListener;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.biz.ImageLoadBiz;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.payplus.action.DialogClickListener;
import com.lenovo.payplus.ui.MessageDialog;
import com.lenovo.pop.api.PopWindowApi;

import java.util.LinkedHashMap;

/**
 * 联想游戏登录支付接口的核心类，对外提供登录支付入口
 * 
 * 
 */
public class LenovoGameApi {
    /** 支付状态码 */
    public static final int PAY_SUCCESS = 1001; // 支付成功
    public static final int PAY_FAIL = 1002; // 支付失败
    public static final int PAY_CANCEL = 1003; // 支付取消
    public static final int PAY_HANDLING = 1004; // 支付正在处理

    /**
     * 保证只调用一次初始化方法
     */
    private volatile static boolean init = false;
    // 日志 Tag
    private static final String TAG = "gamesdk-lenovo";

    private static final String SDK_NAME = "gamesdk-lenovo";
    // 对外的版本号，用来打印
    private static final String PUBLISH_VERSION_NAME = "20151224";
    /**
     * Set from the activity on every doInit call, including repeated ones that return early at the
     * guard.
     */
    public static Application mApp;

    /**
     * 初始化接口
     * 
     * @param activity
     *            调用该API的activity上下文
     * @param openAppId
     *            开发者开放平台中注册的appid
     */
    public static void doInit(final Activity activity, final String openAppId) {
        mApp = activity.getApplication();
        

        LenovoLog.debugTagged(TAG, SDK_NAME + " PUBLISH_VERSION_NAME = "
                + PUBLISH_VERSION_NAME + "  VERSION_NAME = V2.8.2");
        // Runs before the guard, so every doInit call resets the app's resource configuration.
        reSetTextSize(activity);
        // 获取联想开放平台appid
        final String appid = AppUtils.getAppId(activity);
        // 检查是否和Manifest中原始的appid保持一致
        if (!TextUtils.equals(appid, openAppId)) { throw new RuntimeException(
                "Inconsistency between the Open App ID and the AndroidManifest.xml"); }

        // The app ID check above runs before this guard, so a mismatch throws on every call; once
        // the flag is set, matching calls stop here.
        if (init) {
            return;
        }
        // Set before any asynchronous step completes, so if a step never succeeds, calling doInit
        // again does not restart the chain.
        init = true;
        // 图片缓存相关参数的初始化
        ImageLoadBiz.INIT.initImageLoad(activity);

        // 先初始化设备ID
        LeDeviceBiz.INIT.initDeviceId(activity, new InitAvatarCallBack() {
            @Override
            public void initAvatarSuccess() {
                // The ID service starts only from the device ID success callback; if that never
                // fires, nothing after this point runs.
                LenovoIDApi.init(activity, appid, new OnInitFinishListener() {
                    // Payment, toolbar and online-time tracking start only after the ID service
                    // reports that its initialization has finished.
                    @Override
                    public void onInitFinish() {
                        // 联想ID初始化完成之后初始化支付
                        LenovoPayApi.init(activity, appid);
                        // 初始化联想工具条
                        PopWindowApi.initForGameSDK(activity, null);

                        LenovoLog.debugTagged(TAG, SDK_NAME + "initAvatarSuccess do init other ");

                        // 注册在线时长统计回调
                        registerAppCallback(activity);
                    }
                });
            }
        });
    }

    /**
     * 重置字体大小
     * 
     * @param context
     */
    private static void reSetTextSize(final Context context) {
        // setToDefaults gives default values, including a font scale of 1, and updateConfiguration
        // applies them to this context's resources, overriding the user's system font scale there.
        Resources res = context.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * 检测生命周期
     * 
     * @param activity
     */
    private static void registerAppCallback(final Activity activity) {
        // 在线时长统计
        OnLineStatisticsClass.getInstance().init(activity);
        // The tracker reports durations only when this callback is set; it logs the value and
        // sends a fixed analytics event that does not carry the duration.
        OnLineStatisticsClass.getInstance().setOnLineImpl(new OnLineImpl() {
            @Override
            public void onReportAlive() {
                LenovoLog.error("OnLineStatics", "上报活跃量");

            }

            @Override
            public void onReportDuration(final String durationTime) {
                // 在线时长
                LenovoLog.error("OnLineStatics", "在线时长：" + durationTime);
                AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_optime");

            }

        });
        // 在线时长end

    }

    /**
     * 联运接口（开发者）中联想ID的退出接口
     * 
     * @param activity
     *            调用该API的activity上下文
     * @param resultCallback
     *            退出接口的结果回调
     */
    public static void doQuit(final Activity activity, final IAuthResult resultCallback) {
        LenovoIDApi.quit(activity, resultCallback);
    }

    /**
     * 在本地存有超时未更新的sttoken跟userid的情况下， 自动登录用以实现快速登录的免密体验
     * 
     * @param activity
     *            Activity上下文
     * @param callback
     *            登录回调
     */
    public static void doAutoLogin(final Activity activity, final IAuthResult callback) {
        // The manifest app ID serves as the realm ID for both the quick-login call and the user ID
        // lookup.
        final String realmID = AppUtils.getAppId(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {

                IAuthResult cb = new IAuthResult() {
                    @Override
                    public void onFinished(final boolean ret, final String data) {
                        LenovoLog.debugTagged("LenovoLogin", "--setup3--getStDataByQuickLogin--ret:" + ret);
                        // On success the returned data goes to the asynchronous user ID lookup,
                        // which receives the caller's callback; on failure the caller gets false
                        // with that data.
                        if (ret) {
                            UserAuthManager.getInstance().AsyncGetUserid(activity, realmID, data, callback);
                        } else if (callback != null) {
                            callback.onFinished(false, data);
                        }

                    }
                };
                LenovoIDApi.getStDataByQuickLogin(activity, realmID, cb, true, null);

            }
        });
    }

    /**
     * 调用支付统一接口
     * @param activity
     *            Activity上下文
     * @param orderNo
     *            CP订单号
     * @param request
     *            CP支付请求对象
     * @param resCallback
     *            支付回调
     */
    public static void doPay(Activity activity, String orderNo, final GamePayRequest request,
            final IPayResult resCallback) {
        // bulid returns null when any check fails, the only case that shows the dialog instead of
        // paying.
        LinkedHashMap<String, String> payParams = request.bulid();
        if (payParams != null) {
            doNewPay(activity, payParams, resCallback);
        } else {
            // The dialog shows a message key and its button does nothing, so the caller's
            // IPayResult is never invoked for invalid parameters.
            new MessageDialog(activity).setMessage("com_lenovo_pay_data_error").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setOnSureEvent(new DialogClickListener() {
                        @Override
                        public void onDlgClick(final View v) {
                            // 参数错误时不回调支付结果
                        }
                    }).show();
            return;

        }
    }

    private static void doNewPay(final Activity activity,
            final LinkedHashMap<String, String> payParams, final IPayResult resCallback) {
        LenovoPayApi.doPay(activity, payParams, resCallback);
    }

    /**
     * 异步进行实名制认证。
     * 
     * @param activity
     *            认证Activity对象
     * @param auth_code
     *            授权码
     * @param callback
     *            实名制回调
     */
    public static void doCheckRealAuth(Activity activity, String auth_code, OnAuthVerifyListener callback) {
        LenovoIDApi.doCheckRealAuth(activity, auth_code, callback);
    }
}
