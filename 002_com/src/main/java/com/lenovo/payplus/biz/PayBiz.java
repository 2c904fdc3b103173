/*
 * Sends the order's parameters to the cashier's pay endpoint, together with an RSA signature of
 * them under the "sign" key. The reply's body is parsed as a PayResultBean. The result then goes
 * to exactly one of three PayCallback methods: onSuccess, onPayFail or onError.
 */
package com.lenovo.payplus.biz;

import android.app.Activity;

import com.lenovo.payplus.WeixinInstallChecker;
import com.lenovo.payplus.bean.PayResultBean;
import com.lenovo.payplus.callback.PayCallback;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.pop.http.PayManager;
import com.lenovo.pop.http.RequestBuilder;
import com.lenovo.pop.http.Response;

/**
 * Pays an order from the user's V-coin balance (and the chosen coupon) at the cashier server.
 */
public enum PayBiz {
    INIT;

    /**
     * resultCode 0 is paid; any other code is onPayFail, a failed request or reply onError.
     */
    public final void doPay(final Activity activity, final Order order, final PayCallback payCallback) {
        // getParams is called twice, once for the sent parameters and once for the signature, so
        // both calls must yield the same values for the signature to match.
        RequestBuilder.create(WeixinInstallChecker.payUrl())
                .params(order.getParams())
                .signParam("sign", WeixinInstallChecker.signParams(order.getParams()))
                .responseKey("body")
                .enqueue(new PayManager<PayResultBean>(PayResultBean.class) {
                    @Override
                    public void onSuccess(Response response) {
                        LogUtil.i("doPay", "---doPay onSuccess：" + response.message);
                        // A reply body that did not parse into PayResultBean, including a null
                        // one, goes to onError, the same as a failed request.
                        if (!(response.data instanceof PayResultBean)) {
                            payCallback.onError(response);
                        } else if (((PayResultBean) response.data).resultCode == 0) {
                            payCallback.onSuccess(order, (PayResultBean) response.data);
                        } else {
                            payCallback.onPayFail(order);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        payCallback.onError(response);
                    }
                });
    }
}
