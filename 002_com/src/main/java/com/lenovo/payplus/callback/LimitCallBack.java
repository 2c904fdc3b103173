/*
 * Reports a request outcome that carries no data: success or failure.
 */
package com.lenovo.payplus.callback;

public interface LimitCallBack {
    /**
     * 网络连接成功，且服务端正常返回的回调
     */
    void onSuccess();

    /**
     * 网络连接失败，或者服务端异常的回调
     */
    void onError();
}
