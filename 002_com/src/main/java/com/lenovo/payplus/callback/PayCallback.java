/*
 * Delivers a payment outcome: success with the order and its result, a declined payment with the
 * order, or an error carrying the response.
 */
package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.PayResultBean;
import com.lenovo.payplus.charge.Order;
import com.lenovo.pop.http.Response;

public interface PayCallback {

    /**
     * 回调支付成功
     */
    void onSuccess(Order order, PayResultBean payResultBean);

    void onPayFail(Order order);

    /**
     * Sdk发生错误回调
     */
    void onError(Response request);
}
