package com.lenovo.payplus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.action.DialogClickListener;
import com.lenovo.payplus.action.PayActivityAction;
import com.lenovo.payplus.action.PayFrgAction;
import com.lenovo.payplus.bean.PayResultBean;
import com.lenovo.payplus.bean.UserAuthBean;
import com.lenovo.payplus.bean.UserBean;
import com.lenovo.payplus.bean.VoucherBean;
import com.lenovo.payplus.biz.ChargeBiz;
import com.lenovo.payplus.biz.PayBiz;
import com.lenovo.payplus.biz.QueryBiz;
import com.lenovo.payplus.biz.UserAuthBiz;
import com.lenovo.payplus.callback.ChargeCallback;
import com.lenovo.payplus.callback.LimitCallBack;
import com.lenovo.payplus.callback.PayCallback;
import com.lenovo.payplus.callback.QueryResultBack;
import com.lenovo.payplus.callback.UserInfoCallBack;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.stats.GameCenterTracker;
import com.lenovo.payplus.stats.PayTracker;
import com.lenovo.payplus.ui.base.LeBaseFragment;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplussdk.api.PayPlusCallBack;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.pop.http.Response;

import java.util.List;

/**
 * Keeps the current order in orderRequest, which each action and the activity result replace. It
 * uses two containers: ll_center_content holds the order summary, and ll_other_parent holds either
 * the coupon list or the QR view.
 */
public class PayCenterFrg extends LeBaseFragment {

    public final static String FRG_TAG = "PayCenterFrg";

    private LinearLayout ll_center_content;
    private LinearLayout ll_other_parent;

    private PayOrderCenterView payOrderView;
    private PayCouponsView couponsView;
    private PayCenterQrView qrCodeView;

    private Activity activity;

    private Order orderRequest;
    private PayActivityAction payActionListener;


    private List<VoucherBean> couponBeans;
    /**
     * These static values are read by other views (for example by payOrderView.refreshMoney)
     * without being passed to them. They are recomputed by notifyBackCoupon, and they keep their
     * values between instances until onRemove resets them.
     */
    public static VoucherBean couponBeanSelect;
    private UserBean userBean;

    public static int balance;
    public static int amount;
    private int payAmount;
    public static int deductByBalance;
    public static int chargeAmount;
    public static int couponNums;
    public static int couponRealCoin;

    /**
     * This is the charge order id carried by the selected coupon. It is empty whenever no selected
     * coupon supplies one.
     */
    public static String chargeOrderId = "";

    public void setPayActionListener(PayActivityAction payActionListener) {
        this.payActionListener = payActionListener;
    }

    /**
     * Creates the fragment and commits it into containerId. The order is stored under the same
     * "ORDER_REQUEST" key that initData reads back, so the two keys must stay equal.
     */
    public static PayCenterFrg buildFragemnt(Context context, int containerId, Order orderRequest) {
        int layout = ResourceProxy.getLayout(context, "com_lenovo_frg_pay_center");
        PayCenterFrg payCenterFrg = new PayCenterFrg();
        payCenterFrg.contentViewTag(layout, FRG_TAG);
        payCenterFrg.paramsSerializable("ORDER_REQUEST", orderRequest);
        payCenterFrg.commit(context, containerId);
        return payCenterFrg;
    }


    @Override
    public void initView() {
        activity = getActivity();
        ll_center_content = (LinearLayout) findView("ll_center_content");
        ll_other_parent = (LinearLayout) findView("ll_other_parent");
        LogUtil.i(FRG_TAG, "---initView------");
        initData();
    }

    /**
     * Decides whether the spend may go ahead and answers through limitCallBack. Nothing needs
     * checking when coupons cover the whole amount (payAmount is 0). Otherwise the server is asked
     * for the user's limit for payAmount.
     */
    private void gotoOverlimitPage(final LimitCallBack limitCallBack) {
        //有余额支付发起的请求，不需要检测是否超额
        if (payAmount <= 0) {
            limitCallBack.onSuccess();
            return;
        }
        // payAmount is amount minus the coupon value, so it still includes the part paid from
        // balance. For example, 100 with a 30 coupon sends "70".
        UserAuthBiz.INIT.getUserAuth(activity, payAmount + "", new UserInfoCallBack() {
            @Override
            public void onSuccess(Response lePayError, UserAuthBean bean) {
                userBean = bean.userBean;
                if (null != userBean && userBean.isOverLimit()) {
                    GameCenterTracker.trackEvent2("cashier_click_overlimit");
                    limitCallBack.onError();
                } else {
                    limitCallBack.onSuccess();
                }
            }

            // If the limit lookup fails, the flow continues as if the user were within the limit.
            @Override
            public void onError(Response lePayError) {
                limitCallBack.onSuccess();
            }
        });
    }


    /**
     * Rebuilds the order summary from scratch each time it is called. It does nothing once
     * removeCenterContent has set the global isHide flag, so after a payment starts, a later
     * coupon change does not bring the summary back.
     */
    private void addCenterContent() {
        LogUtil.i(FRG_TAG, "---addCenterContent------isHide:" + PayInitManager.isHide);
        if (PayInitManager.isHide) {
            return;
        }
        if (null != ll_center_content) {
            ll_center_content.removeAllViews();
        }
        PayInitManager.INIT.dismissLoading();
        payOrderView = new PayOrderCenterView(activity, ll_center_content);
        payOrderView.setOrderInfo(orderRequest);
        payOrderView.addToParent();
        payOrderView.setPayFrgAction(payFrgAction);
    }


    /**
     * Receives callbacks from the order, coupon and QR views. Each view is given this same
     * instance, so all of them route into the shared orderRequest.
     */
    private PayFrgAction payFrgAction = new PayFrgAction() {
        @Override
        public void onShowCouponLists() {
            showCouponList();
        }

        @Override
        public void onDoCharge(final Order request) {
            orderRequest = request;
            // Some charge types are routed before any limit check: isScPay goes to the QR view,
            // and isSzfPay opens the phone-card activity. That activity returns through
            // onActivityResult under request code 200.
            if (request.isScPay()) {
                intentQrView();
                return;
            }
            if (request.isSzfPay()) {
                PayPhoneCardActivity.startPhoneCardActivity(activity, request, 200);
                return;
            }
            // The summary is removed and loading is shown before the asynchronous limit check.
            // Only after a pass does the charge run; a fail ends with a limit error and code 1002.
            removeCenterContent();
            PayInitManager.INIT.showLoading(activity, "com_lenovo_pay_paying_text", true);
            gotoOverlimitPage(new LimitCallBack() {
                @Override
                public void onSuccess() {
                    toDoCharge(request);
                }

                @Override
                public void onError() {
                    finished(request, "com_lenovo_pay_limit_error", 1002);
                }
            });


        }

        @Override
        public void onBackCoupon(VoucherBean couponSelect) {
            couponBeanSelect = couponSelect;
            notifyBackCoupon(couponBeanSelect);
        }

        @Override
        public void onDoPay(final Order request) {
            orderRequest = request;
            removeCenterContent();
            PayInitManager.INIT.showLoading(activity, "com_lenovo_pay_paying_text", true);
            gotoOverlimitPage(new LimitCallBack() {
                @Override
                public void onSuccess() {
                    toDoPay(request, false);
                }

                @Override
                public void onError() {
                    finished(request, "com_lenovo_pay_limit_error", 1002);
                }
            });

        }

        @Override
        public void onBackGame(boolean isLogin, boolean isRefresh, boolean isVersionError) {
            if (isLogin) {
                finished(orderRequest, "", 1001);
                return;
            }
            if (isVersionError) {
                finished(orderRequest, "", 1002);
                return;
            }
            if (isRefresh) {
                refreshBalance();
            }
        }

        @Override
        public void onDoQrCharge() {
            gotoOverlimitPage(new LimitCallBack() {
                @Override
                public void onSuccess() {
                    toDoCharge(orderRequest);
                }

                @Override
                public void onError() {
                    if (null != qrCodeView) {
                        qrCodeView.onLimitCallBack();
                    }
                }
            });
        }
    };


    /**
     * Splits amount into coupon, balance and charge parts. Example: amount 100, selected coupon
     * 30, balance 50 gives couponRealCoin 30, payAmount 70, deductByBalance 50, and chargeAmount
     * 20. If the coupon is 150 instead, couponRealCoin is capped at 100 and everything else
     * becomes 0.
     */
    private void notifyBackCoupon(VoucherBean couponSelect) {
        chargeOrderId = "";
        couponRealCoin = 0;
        deductByBalance = 0;
        chargeAmount = 0;

        int couponAmount = 0;
        if (null != couponSelect && couponSelect.isSelected) {
            chargeOrderId = couponSelect.chargeOrderId;
            couponAmount = couponSelect.availableAmount;
        }

        if (couponAmount > 0) {
            // The coupon value is capped at the order amount, so chargeAmount never goes below
            // zero.
            couponRealCoin = amount > couponAmount ? couponAmount : amount;
        }

        chargeAmount = amount - couponRealCoin;
        if (chargeAmount > 0) {
            deductByBalance = chargeAmount > balance ? balance : chargeAmount;
        }
        payAmount = amount - couponRealCoin;
        // chargeAmount is reassigned here to the part still owed after the balance deduction. This
        // is the value written into the order.
        chargeAmount = payAmount - deductByBalance;

        if (null != payOrderView) {
            payOrderView.refreshMoney();
        }
        orderRequest.setChargeAmount(chargeAmount + "");
        orderRequest.setChargeOrderId(chargeOrderId);
        LogUtil.i(FRG_TAG, "---notifyBackCoupon------");

        // The summary is rebuilt after the order is updated, so it shows the new charge amount.
        addCenterContent();
    }


    private void showCouponList() {
        if (null != ll_other_parent) {
            ll_other_parent.removeAllViews();
            couponsView = new PayCouponsView(activity, ll_other_parent);
            couponsView.setPayFrgAction(payFrgAction);
            if (couponBeans != null) {
                couponsView.setCouponBeans(couponBeans);
            }
            couponsView.addToParent(getLayoutParams());
        }
    }

    private void intentQrView() {
        if (null != ll_other_parent) {
            ll_other_parent.removeAllViews();
            PayInitManager.INIT.dismissLoading();
            qrCodeView = new PayCenterQrView(activity, ll_other_parent);
            qrCodeView.setPayFrgAction(payFrgAction);
            qrCodeView.setOrderInfo(orderRequest);
            qrCodeView.addToParent(getLayoutParams());
        }
    }

    /**
     * Loads the balance and coupons from PayInitManager. It is called again after refreshBalance.
     * Because couponBeanSelect is static, a selection already made is kept. Only when there is no
     * selection is the default coupon used, and it starts selected unless vbIsLimit is set.
     */
    private void initData() {
        LogUtil.i(FRG_TAG, "---initData------");
        balance = PayInitManager.INIT.balance;
        if (null != PayInitManager.INIT.couponBeans) {
            couponBeans = PayInitManager.INIT.couponBeans;
            couponNums = couponBeans.size();
            if (couponBeanSelect == null) {
                couponBeanSelect = PayInitManager.INIT.defaultCoupon;
                couponBeanSelect.isSelected = !couponBeanSelect.vbIsLimit;
            }
        }
        orderRequest = (Order) getArguments().getSerializable("ORDER_REQUEST");
        // The order amount must be an integer string. Any other text makes Integer.parseInt throw
        // NumberFormatException.
        amount = Integer.parseInt(orderRequest.getAmount());
        notifyBackCoupon(couponBeanSelect);
    }

    /**
     * Completes payment of the order. isAfterCharge is true only when called after a successful
     * charge poll. In that case any failure shows the charge-error text instead of the network or
     * data error.
     */
    private void toDoPay(final Order request, final boolean isAfterCharge) {
        PayBiz.INIT.doPay(activity, request, new PayCallback() {
            @Override
            public void onSuccess(Order paidOrder, PayResultBean resultBean) {
                // When the QR view is showing an isScPay order, the result goes to that view and
                // the fragment stays open. Otherwise the flow ends through finished.
                if (null != qrCodeView && request.isScPay()) {
                    PayInitManager.INIT.dismissLoading();
                    qrCodeView.onPaySuccess(true, "");
                    return;
                }
                finished(request, "", 1001);
            }

            @Override
            public void onError(Response error) {
                String errerStrId = isAfterCharge ? "com_lenovo_lsf_pay_charge_error" : "com_lenovo_pay_net_error";
                if (null != qrCodeView && request.isScPay()) {
                    PayInitManager.INIT.dismissLoading();
                    qrCodeView.onPaySuccess(false, errerStrId);
                    return;
                }
                finished(request, errerStrId, 1002);
            }

            @Override
            public void onPayFail(Order failedOrder) {
                String errerStrId = isAfterCharge ? "com_lenovo_lsf_pay_charge_error" : "com_lenovo_pay_data_error";
                if (null != qrCodeView && request.isScPay()) {
                    PayInitManager.INIT.dismissLoading();
                    qrCodeView.onPaySuccess(false, errerStrId);
                    return;
                }
                finished(request, errerStrId, 1002);
            }
        });
    }

    /**
     * Creates the charge order first. Only on success does it start the SDK payment. Both failure
     * kinds tell the QR view about it, or end with code 1002.
     */
    private void toDoCharge(final Order request) {
        ChargeBiz.INIT.doChargePay(activity, request, new ChargeCallback() {
            @Override
            public void onSuccess(Order request) {
                doPaySdkCharge(request);
            }

            @Override
            public void onError() {
                if (null != qrCodeView && request.isScPay()) {
                    qrCodeView.onCallBackQr(false, null);
                    return;
                }
                finished(request, "com_lenovo_pay_net_error", 1002);
            }

            @Override
            public void onFailed(Order failedOrder) {

                if (null != qrCodeView && request.isScPay()) {
                    qrCodeView.onCallBackQr(false, null);
                    return;
                }
                finished(request, "com_lenovo_pay_data_error", 1002);
            }
        });
    }


    /**
     * Hands the charge to PayPlusCallBack. A QR code is only used when the QR view is open for an
     * isScPay order: the bitmap is shown there and polling starts without a loading dialog.
     */
    private void doPaySdkCharge(final Order request) {
        ChargeBiz.INIT.intentPayPlusSdk(activity, request, new PayPlusCallBack() {
            @Override
            public void onBackQR(String code, Bitmap bitmap) {
                if (null != qrCodeView && request.isScPay()) {
                    qrCodeView.onCallBackQr(true, bitmap);
                    queryResult(request, true, false);
                }
            }

            @Override
            public void onSucess(String cpOrderId, String feeId, String balance) {
            }

            @Override
            public void onFailed(String errerCode, String errerType, String errerMsg) {
                if (null != qrCodeView && request.isScPay()) {
                    qrCodeView.onCallBackQr(false, null);
                    return;
                }
                finished(request, "com_lenovo_pay_data_error", 1002);
            }
        });

    }

    private LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void applyTheme() {

    }

    /**
     * Single exit for the flow. It builds the reported strings and then closes the activity at one
     * of three points: after the success message (1001, not isScPay), after the user confirms a
     * non-cancelable error dialog (1002 with a message), or straight away.
     */
    private void finished(final Order order, String errerStrId, final int resultCode) {
        PayInitManager.INIT.dismissLoading();
        // Fields are joined with "&": resultPrefix, fee id and CP order id for the result, and CP
        // order id plus the result code for cpStr.
        final String reslutStr = PayInitManager.INIT.resultPrefix + "&" + order.getFeeId() + "&" + order.getCpOrderId();
        final String cpStr = orderRequest.getCpOrderId() + "&" + resultCode;
        LogUtil.i(FRG_TAG, "---finished------errerStrId :" + errerStrId);

        if (resultCode == 1001) {
            PayTracker.INIT.trackPaySuccess(order.payType);
        }

        // isScPay successes skip the message because the QR view already shows the outcome.
        if (resultCode == 1001 && !order.isScPay()) {
            PayInitManager.INIT.showMessage(activity, "com_lenovo_pay_vcoin_pay_finish_success", new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    closeActivity(resultCode, cpStr, reslutStr);
                    return false;
                }
            });
            return;
        }
        if (resultCode == 1002 && !TextUtils.isEmpty(errerStrId)) {
            new MessageDialog(activity).setMessage(errerStrId).setCancelable(false).setCanceledOnTouchOutside(false).setOnSureEvent(new DialogClickListener() {
                @Override
                public void onDlgClick(View v) {
                    closeActivity(resultCode, cpStr, reslutStr);
                }
            }).show();
            return;
        }
        closeActivity(resultCode, cpStr, reslutStr);
    }

	/**
     * @param resultCode 完成界面结果id
     * @param cpStr      cp订单状态字符串
     * @param reslutStr  完成状态字符串
     */
    public void closeActivity(int resultCode, String cpStr, String reslutStr) {
        // The fragment is removed before the listener is told. The result is only delivered when a
        // listener was set through setPayActionListener.
        remove(activity);
        if (null != payActionListener) {
            payActionListener.onPayResult(resultCode, cpStr, reslutStr);
            payActionListener.onCloseActivity();
            LogUtil.i(FRG_TAG, "---finished--：" + "onCloseActivity");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PayInitManager.INIT.dismissLoading();
        // The order is reloaded with Order.load instead of using the field. It therefore reflects
        // whatever the phone-card activity stored.
        orderRequest = Order.load(activity);
        if (requestCode == 200) {
            // Wallet product codes (WX_MB or ALI_MB) are polled for their result with a loading
            // dialog. A phone-card order with chargeFlag set only refreshes the balance and
            // coupons.
            boolean isQR = TextUtils.equals(orderRequest.payType, ProductCode.WX_MB.getType()) || TextUtils.equals(orderRequest.payType, ProductCode.ALI_MB.getType());
            LogUtil.i(FRG_TAG, "---queryResult--isCardSuccess：" + orderRequest.chargeFlag + " getPayPlusType:" + orderRequest.payType);
            if (isQR) {
                queryResult(orderRequest, false, true);
            }
            if (orderRequest.isSzfPay() && orderRequest.chargeFlag) {
                refreshBalance();
            }
            LogUtil.i(FRG_TAG, "---onActivityResult--：该订单已经处理成功，直接给CP返回成功：");

        }
    }

    /**
     * Polls the order state through QueryBiz. isQr is passed through to the poll. isLoading
     * controls whether a loading dialog is shown first; the QR path passes false because its own
     * view shows the progress.
     */
    private void queryResult(final Order request, boolean isQr, boolean isLoading) {
        LogUtil.i(FRG_TAG, "---queryResult--isQr：" + isQr + "  isLoading :" + isLoading);
        if (isLoading) {
            PayInitManager.INIT.showLoading(activity, "com_lenovo_pay_do_query_loading", true);
        }
        QueryBiz.INIT.pollingQuery(activity, request, isQr, new QueryResultBack() {
            @Override
            public void onSuccess(String cpOrderId, String msg) {
                LogUtil.i(FRG_TAG, "---queryResult-onSuccess-cpOrderId：" + cpOrderId + "  msg :" + msg);
                if (null != qrCodeView && request.isScPay()) {
                    qrCodeView.onQueryBackOr(true);
                }
                // A confirmed charge leads on to the actual payment, flagged as after-charge so
                // that errors use the charge-error text.
                toDoPay(orderRequest, true);
            }

            @Override
            public void onError(String cpOrderId, int orderState, String msg) {
                LogUtil.i(FRG_TAG, "---queryResult-onError-cpOrderId：" + cpOrderId + "  msg :" + msg);
                if (null != qrCodeView && request.isScPay()) {
                    PayInitManager.INIT.dismissLoading();
                    qrCodeView.onQueryBackOr(false);
                    return;
                }
                finished(request, "", 1002);
            }
        });
    }


    /**
     * Asks for the latest balance and coupons for payAmount. On success, initData recomputes the
     * split and rebuilds the summary. A failed refresh leaves the screen unchanged.
     */
    private void refreshBalance() {
        PayInitManager.INIT.refreshBalanceCoupon(getActivity(), payAmount + "", new UserInfoCallBack() {
            @Override
            public void onSuccess(Response lePayError, UserAuthBean userAuthInfo) {
                initData();
            }

            @Override
            public void onError(Response lePayError) {
            }
        });
    }

    /**
     * Also sets the global isHide flag, which stops addCenterContent from re-adding the summary
     * while a payment runs. The flag is only set when a summary view exists.
     */
    private void removeCenterContent() {
        if (null != payOrderView) {
            PayInitManager.isHide = true;
            payOrderView.remove();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resets the static state so the next fragment does not inherit the coupon selection or
     * amounts. Without this reset, initData would reuse the old couponBeanSelect.
     */
    @Override
    public void onRemove() {
        if (null != couponBeanSelect) {
            couponBeanSelect = null;
        }
        balance = 0;
        amount = 0;

        chargeAmount = 0;
        couponNums = 0;
        couponRealCoin = 0;
        deductByBalance = 0;
        chargeOrderId = "";

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
