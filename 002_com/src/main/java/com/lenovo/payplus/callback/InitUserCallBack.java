package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.UserInitBean;
import com.lenovo.pop.http.Response;

/**
 * Result of user initialisation; onError receives the reply of the request that failed.
 */
public interface InitUserCallBack {
    void onSuccess(Response request, UserInitBean userInitBean);

    void onError(Response request);
}
