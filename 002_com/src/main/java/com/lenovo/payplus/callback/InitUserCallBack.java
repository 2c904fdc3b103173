package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.UserInitBean;
import com.lenovo.pop.net.Request;

/**
 * Result of user initialisation; onError receives the Request that failed.
 */
public interface InitUserCallBack {
    void onSuccess(Request request, UserInitBean userInitBean);

    void onError(Request request);
}
