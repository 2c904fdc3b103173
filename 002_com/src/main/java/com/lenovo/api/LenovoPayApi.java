/*
 * Sets up the payment SDK's static singletons and forwards pay results to the game. init stores
 * the application and sets the app id, result prefix and channel on PayInitManager. It fills
 * PayTracker with the app id, the channel and the device ids, starts a UserIdTask, then asks
 * initSdk to fetch the configuration, only logging success or failure. doPay turns the parameter
 * map into an order and starts the cashier activity, passing results back through the callback.
 */
package com.lenovo.api;

import android.app.Activity;
import android.app.Application;

import com.lenovo.lsf.gamesdk.IPayResult;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.action.PayActivityAction;
import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.payplus.callback.InitInfoCallBack;
import com.lenovo.payplus.charge.OrderParams;
import com.lenovo.payplus.stats.PayTracker;
import com.lenovo.payplus.stats.UserIdTask;
import com.lenovo.payplus.ui.PayCenterActivity;
import com.lenovo.payplus.uitils.LeMachineHelper;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.pop.http.Response;

import java.util.LinkedHashMap;

/**
 * The cashier's entry: init loads the app's cashier configuration, doPay opens the cashier for an
 * order and reports its result.
 */
public class LenovoPayApi {
    public static Application mApp;

    public static void init(Activity activity, String appId) {
        mApp = activity.getApplication();
        PayInitManager.appContext = mApp;
        PayInitManager manager = PayInitManager.INIT;
        manager.appId = appId;
        manager.resultPrefix = appId;
        // The channel is read from the activity once and shared by the init manager and the
        // tracker.
        manager.channel = SdkUtils.getChannel(activity);
        PayTracker tracker = PayTracker.INIT;
        tracker.openAppId = appId;
        tracker.childChannel = manager.channel;
        tracker.imei = LeMachineHelper.getIMEI();
        tracker.mac = LeMachineHelper.getMacAddress();
        new UserIdTask(tracker, mApp).execute();
        manager.initSdk(activity, new InitInfoCallBack() {
            @Override
            public void onSuccess(Response response, InitInfo initInfo) {
                LogUtil.i("LenovoPayApi", "cashier init done");
            }

            @Override
            public void onError(Response response) {
                // A failed init is only logged; nothing here retries it or blocks doPay.
                LogUtil.i("LenovoPayApi", "cashier init failed: " + response.message);
            }
        });
    }

    /**
     * Opens the cashier for the order (the keys of GamePayRequest); result gets 1001 when it is
     * paid, 1002 when not.
     */
    public static void doPay(Activity activity, LinkedHashMap<String, String> params, final IPayResult result) {
        PayCenterActivity.startPay(activity, new OrderParams(params).toOrder(), new PayActivityAction() {
            @Override
            public void onPayResult(int resultCode, String cpStr, String resultStr) {
                // A null callback is allowed; the result is then dropped.
                if (result != null) {
                    result.onPayResult(resultCode, cpStr, resultStr);
                }
            }

            @Override
            public void onCloseActivity() {
            }
        });
    }
}
