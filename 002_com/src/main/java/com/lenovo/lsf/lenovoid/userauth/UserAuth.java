/*
 * Gives a fixed default for each operation and keeps no state: getStatus returns 0, the other
 * getters return null, and showAccountPage does nothing. Several signatures match
 * SSOSingleUserAuth entry points, but here every method except getStatus is an instance method.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;

public class UserAuth {

    public static int getStatus(Context context) {
        // 0 matches neither the 1 (offline) nor the 2 (online) that SSOSingleUserAuth.getStatus
        // returns.
        return 0;
    }

    public String getUserName(Context context) {
        return null;
    }

    public String getUserId(Context context, String st, String showAccountPageStr) {
        return null;
    }

    public String getRegistLogcation(Context context, String st, String showAccountPageStr) {
        return null;
    }

    public String getMD5AuthToken(Context context, String appName) {
        return null;
    }

    public String getStData(Context context, String realmStr, boolean flag,
                            OnAuthenListener callback, Bundle info) {
        return null;
    }

    public String getLastErrorString(Context context) {
        return null;
    }

    public String getLastError(Context context) {
        return null;
    }

    public void showAccountPage(Context context, String packName) {
    }
}
