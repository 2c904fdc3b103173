package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.pop.http.Response;

/**
 * Both methods get the reply (Response) of the request that was made.
 */
public interface InitInfoCallBack {
    /**
     * 网络连接成功，且服务端正常返回的回调
     *
     * @param initInfoBean 初始化信息
     */
    void onSuccess(Response request, InitInfo initInfoBean);

    /**
     * 网络连接失败，或者服务端异常的回调
     */
    void onError(Response request);
}
