/*
 * Order query result: a status string, or an error code with a message.
 */
package com.lenovo.payplus.callback;

public interface QueryResultBack {
    void onSuccess(String orderNo, String status);

    void onError(String orderNo, int code, String errorMsg);
}
