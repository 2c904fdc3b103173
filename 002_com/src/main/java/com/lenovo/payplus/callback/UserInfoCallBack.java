/*
 * Receives user data from a request: on success the response plus the parsed user bean, on failure
 * only the response.
 */
package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.UserAuthBean;
import com.lenovo.pop.http.Response;

public interface UserInfoCallBack {
    /**
     * 网络连接成功，且服务端正常返回的回调
     *
     * @param userInfoBean 用户信息
     */
    void onSuccess(Response request, UserAuthBean userInfoBean);

    /**
     * 网络连接失败，或者服务端异常的回调
     */
    void onError(Response request);
}
