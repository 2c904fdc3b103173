/*
 * Stores authName through the setter and builds the request parameters from it. appID is taken
 * from PayInitManager when build runs, so appId must be set before then.
 */
package com.lenovo.payplus.charge;

import com.lenovo.payplus.PayInitManager;
import com.lenovo.pop.util.RequestParams;

/**
 * Parameters of the cashier's user-auth (over-limit) request.
 */
public final class UserAuthRequest {
    private String authName;

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public RequestParams build() {
        RequestParams params = new RequestParams();
        params.put("appID", PayInitManager.INIT.appId);
        params.put("authName", authName);
        return params;
    }
}
