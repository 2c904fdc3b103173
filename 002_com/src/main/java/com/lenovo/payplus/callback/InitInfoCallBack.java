package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.pop.net.Request;

/**
 * Both methods get the Request that was made, so callers can tell concurrent requests apart.
 */
public interface InitInfoCallBack {
    /**
     * 网络连接成功，且服务端正常返回的回调
     *
     * @param initInfoBean 初始化信息
     */
    void onSuccess(Request request, InitInfo initInfoBean);

    /**
     * 网络连接失败，或者服务端异常的回调
     */
    void onError(Request request);
}
