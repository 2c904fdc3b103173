package com.lenovo.payplus.callback;

import com.lenovo.payplus.charge.Order;

/**
 * 交易结果回调
 */
public interface ChargeCallback {

    /**
     * 回调支付成功
     */
    void onSuccess(Order order);

    /**
     * 回调支付失败
     */
    void onFailed(Order order);

    /**
     * Sdk发生错误的回调
     */
    void onError();
}
