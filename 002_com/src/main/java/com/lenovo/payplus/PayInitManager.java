/*
 * Holds the cashier's state for the whole process as a single enum instance, filled in two steps.
 * initSdk stores the server's app configuration and builds the PayPlusClient; refreshBalanceCoupon
 * stores the user's balance, identity and coupons. Both steps run through PayInitBiz and write the
 * state before calling the caller's callback, so callers can read the fields in their onSuccess.
 * appId and authName must be set before these calls, because the requests send them. There is one
 * tracked loading dialog, so showing a new one first closes the old one.
 */
package com.lenovo.payplus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lenovo.payplus.bean.ChannelBean;
import com.lenovo.payplus.bean.GoodsListBean;
import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.payplus.bean.PayTypeBean;
import com.lenovo.payplus.bean.UserBodyBean;
import com.lenovo.payplus.bean.UserInitBean;
import com.lenovo.payplus.bean.UserInitBodyBean;
import com.lenovo.payplus.bean.VoucherBean;
import com.lenovo.payplus.biz.PayInitBiz;
import com.lenovo.payplus.callback.InitInfoCallBack;
import com.lenovo.payplus.callback.InitUserCallBack;
import com.lenovo.payplus.callback.UserInfoCallBack;
import com.lenovo.payplus.ui.LocalDialog;
import com.lenovo.payplussdk.api.PayPlusCallBack;
import com.lenovo.payplussdk.api.PayPlusClient;
import com.lenovo.payplussdk.bean.RechargeBean;
import com.lenovo.pop.http.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cashier's state: the app's configuration from the init request (goods, pay types, the
 * payment platform client), the paying user's balance and coupons, and the loading dialog.
 */
public enum PayInitManager {
    INIT;

    public static Context appContext;
    /**
     * Set while the order panel is taken down for a payment in progress.
     */
    public static boolean isHide;

    /**
     * Sent with the init request, the user-info request and UserAuthRequest.
     */
    public String appId;
    public String channel;
    public String authName;
    public String resultPrefix;
    public String notifyUrl;
    public String userId;
    public String userAccount;
    /**
     * Keyed by feeId, and an item with a repeated feeId replaces the earlier one. Stays null until
     * initSdk succeeds; PayCenterActivity relies on that to skip a second init.
     */
    public Map<String, GoodsListBean> goodsMap;
    public List<PayTypeBean> payTypes;
    public int defaultPayType;
    /**
     * Built only when the init reply carries a channel; otherwise it keeps its earlier value.
     */
    public PayPlusClient payClient;
    /**
     * Filled later by the szfRechargeUrl callback, so it can still be null right after initSdk
     * reports success.
     */
    public List<RechargeBean> rechargeList;
    /**
     * In fen; set to 0 when the reply has no userInfo.
     */
    public int balance;
    public List<VoucherBean> couponBeans;
    /**
     * The first coupon of the reply, or null when there are none.
     */
    public VoucherBean defaultCoupon;
    private LocalDialog loading;

    /**
     * Loads the app's cashier configuration, then builds the payment platform client from it.
     */
    public void initSdk(Activity activity, final InitInfoCallBack callBack) {
        PayInitBiz.INIT.initSdk(activity, appId, new InitInfoCallBack() {
            @Override
            public void onSuccess(Response response, InitInfo initInfo) {
                // The state is written before the caller is told, so the caller already sees the
                // new goods and pay types.
                setInitInfo(initInfo.body);
                callBack.onSuccess(response, initInfo);
            }

            @Override
            public void onError(Response response) {
                callBack.onError(response);
            }
        });
    }

    private void setInitInfo(UserBodyBean body) {
        Map<String, GoodsListBean> goods = new HashMap<String, GoodsListBean>();
        for (GoodsListBean item : body.goodsList) {
            goods.put(item.feeId, item);
        }
        goodsMap = goods;
        payTypes = body.channelList;
        ChannelBean channelBean = body.channel;
        if (channelBean != null) {
            notifyUrl = channelBean.notifyUrl;
            payClient = new PayPlusClient.Builder().mchId(channelBean.merchantId).appId(channelBean.appId)
                    .privateKey(channelBean.privateKey).build();
            // The current time in milliseconds, as text, is sent with the request. The recharge
            // list arrives later through onSzfRechange.
            payClient.szfRechargeUrl(channelBean.appId, channelBean.merchantId,
                    String.valueOf(System.currentTimeMillis()), new PayPlusCallBack() {
                        @Override
                        public void onSzfRechange(String code, List<RechargeBean> rechargeBeans) {
                            rechargeList = rechargeBeans;
                        }
                    });
        }
    }

    /**
     * Reloads the user's balance and coupons for a payment of amount; the callback gets no bean.
     */
    public void refreshBalanceCoupon(Activity activity, String amount, final UserInfoCallBack callBack) {
        PayInitBiz.INIT.getUserInfo(activity, authName, amount, appId, new InitUserCallBack() {
            @Override
            public void onSuccess(Response response, UserInitBean userInitBean) {
                // A reply without a body is reported as an error, so a success always means the
                // fields below were updated.
                if (userInitBean.body == null) {
                    callBack.onError(response);
                    return;
                }
                setUserInfo(userInitBean.body);
                callBack.onSuccess(response, null);
            }

            @Override
            public void onError(Response response) {
                callBack.onError(response);
            }
        });
    }

    private void setUserInfo(UserInitBodyBean body) {
        // When userInfo is absent, balance drops to 0 but userId and userAccount keep their values
        // from the previous refresh.
        balance = body.userInfo == null ? 0 : body.userInfo.balance;
        if (body.userInfo != null) {
            userId = body.userInfo.userID;
            userAccount = body.userInfo.userName;
        }
        boolean hasCoupons = body.voucher != null && !body.voucher.isEmpty();
        // An empty coupon list is stored as null, the same as a missing one.
        couponBeans = hasCoupons ? body.voucher : null;
        defaultCoupon = hasCoupons ? body.voucher.get(0) : null;
        defaultPayType = body.userDefaultPayType;
    }

    /**
     * Shows the loading dialog with the string resource of that name; withIcon shows its spinner.
     */
    public void showLoading(Activity activity, String stringName, boolean withIcon) {
        // Closes any previous dialog first, so there is only ever one tracked loading dialog.
        dismissLoading();
        loading = new LocalDialog(activity);
        loading.showLoading(stringName);
        loading.setVisiableIcon(withIcon);
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next call never touches an old
        // dialog.
        loading = null;
    }

    /**
     * Shows the message for two seconds, then calls callback.
     */
    public void showMessage(Activity activity, String stringName, Handler.Callback callback) {
        dismissLoading();
        // The toast dialog is not stored in loading, so dismissLoading never closes it.
        new LocalDialog(activity).showToast(stringName, callback);
    }
}
