/*
 * Runs the cashier's startup in a fixed order. onCreate shows the loading dialog and fetches the
 * ticket on an IO thread. Back on the UI thread, loadConfig runs the init request only when no
 * goods are cached. loadUser then refreshes balance and coupons and builds PayCenterFrg. Any
 * failure shows a message whose button reports result 1002 and closes the cashier. startPay keeps
 * the caller's PayActivityAction in a static field, so it is still there for the new Activity; it
 * is cleared after one result.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.action.DialogClickListener;
import com.lenovo.payplus.action.PayActivityAction;
import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.payplus.bean.UserAuthBean;
import com.lenovo.payplus.callback.InitInfoCallBack;
import com.lenovo.payplus.callback.UserInfoCallBack;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.pop.http.AsyncTaskRunner;
import com.lenovo.pop.http.ExecutorType;
import com.lenovo.pop.http.Response;

/**
 * The cashier's host: gets the user's cashier ticket, the app's configuration (once) and the
 * user's balance and coupons, then shows PayCenterFrg for the order. Activity results (the H5
 * payment page, the phone-card screen) go on to the fragment; the result goes to the caller's
 * PayActivityAction.
 */
public class PayCenterActivity extends Activity implements PayActivityAction {
    private static final String ORDER = "order";
    /**
     * The realm of the cashier's ticket, sent as authName.
     */
    private static final String CASHIER_REALM = "cashier.example";
    /**
     * Static because an Intent can't carry the callback. It is delivered at most once and then set
     * to null.
     */
    private static PayActivityAction resultAction;
    private Order order;
    private PayCenterFrg payCenterFrg;

    public static void startPay(Activity activity, Order order, PayActivityAction action) {
        resultAction = action;
        activity.startActivity(new Intent(activity, PayCenterActivity.class).putExtra(ORDER, order));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_activity_pay_center"));
        order = (Order) getIntent().getSerializableExtra(ORDER);
        // Reset for each new cashier so the hidden flag from an earlier payment doesn't carry
        // over.
        PayInitManager.isHide = false;
        PayInitManager.INIT.showLoading(this, "com_lenovo_pay_loading_text", true);
        AsyncTaskRunner.execute(ExecutorType.IO, new Runnable() {
            @Override
            public void run() {
                // getStData may block, so it runs on the IO thread. Its result is stored as
                // authName on the UI thread before any request sends it.
                final String st = LenovoIDApi.getStData(PayCenterActivity.this, CASHIER_REALM, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayInitManager.INIT.authName = st;
                        loadConfig();
                    }
                });
            }
        });
    }

    private void loadConfig() {
        // A non-null goodsMap means an earlier cashier already ran init, so that configuration is
        // reused.
        if (PayInitManager.INIT.goodsMap != null) {
            loadUser();
            return;
        }
        PayInitManager.INIT.initSdk(this, new InitInfoCallBack() {
            @Override
            public void onSuccess(Response response, InitInfo initInfo) {
                loadUser();
            }

            @Override
            public void onError(Response response) {
                fail("com_lenovo_pay_net_error");
            }
        });
    }

    private void loadUser() {
        // Runs before the user-info request, which sends getAmount as the payment amount.
        order.prepareParams();
        PayInitManager.INIT.refreshBalanceCoupon(this, order.getAmount(), new UserInfoCallBack() {
            @Override
            public void onSuccess(Response response, UserAuthBean bean) {
                // The reply can arrive after the user has left; no fragment is built into a
                // finishing Activity.
                if (!isFinishing()) {
                    payCenterFrg = PayCenterFrg.buildFragemnt(PayCenterActivity.this,
                            ResourceProxy.getId(PayCenterActivity.this, "com_lenovo_pay_center_container"), order);
                    payCenterFrg.setPayActionListener(PayCenterActivity.this);
                }
            }

            @Override
            public void onError(Response response) {
                fail("com_lenovo_pay_net_error");
            }
        });
    }

    private void fail(String stringName) {
        PayInitManager.INIT.dismissLoading();
        new MessageDialog(this).setMessage(stringName).setCancelable(false).setOnSureEvent(new DialogClickListener() {
            @Override
            public void onDlgClick(View v) {
                // For example, cpOrderId A1, feeId F2 and prefix P give "A1&1002" and "P&F2&A1".
                onPayResult(1002, order.getCpOrderId() + "&" + 1002,
                        PayInitManager.INIT.resultPrefix + "&" + order.getFeeId() + "&" + order.getCpOrderId());
                onCloseActivity();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before the fragment exists are dropped.
        if (payCenterFrg != null) {
            payCenterFrg.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPayResult(int resultCode, String cpStr, String resultStr) {
        // A second call does nothing, for example fail running after a result was already sent.
        if (resultAction != null) {
            resultAction.onPayResult(resultCode, cpStr, resultStr);
            resultAction = null;
        }
    }

    @Override
    public void onCloseActivity() {
        PayInitManager.INIT.dismissLoading();
        finish();
    }
}
