/*
 * Looks up the Lenovo account on the device through AccountManager and hands out its name, its
 * user id, a per-package key and service tickets for a realm. Every lookup takes the first account
 * of the fixed type through UserAuthHelper.getAccount. A ticket request either blocks the calling
 * thread in syncGetStData, which checks the AccountStore cache first, or runs getAuthToken from a
 * new thread whose result parseBuddleResult turns into one OnAuthenListener call. Failures go to
 * ErrorManager and analytics, and the shared LoginState token is sent as the application name with
 * every ticket request.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.LoginState;

import java.io.IOException;

public class SSOSingleUserAuth {
    private static final String TAG = "SSOSingleUserAuth";

    /**
     * Private, so the class is used only through its static methods.
     */
    private SSOSingleUserAuth() {
    }

    /**
     * Get the Lenovo Account status of current device .<br/>
     * May return < OFFLINE, ONLINE>:<br/>
     * 1. OFFLINE(1)==> means current device is not logged into any Lenovo
     * Account.<br/>
     * 2. ONLINE(2)==> means current device is logged into a Lenovo Account.<br/>
     *
     * @param context app environment, Activity or other which extends Context.
     * @return device account status
     */
    public static int getStatus(Context context) {
        // The status depends only on whether an account of this type exists; no token is checked.
        Account loggedAccount = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
        if (loggedAccount == null) {
            LenovoLog.debugTagged(TAG, "getStatus offline");
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Return current logged account user name.
     *
     * @param context app environment, Activity or other which extends Context.
     * @return the current logged account, if not logged, return null.
     */
    public static String getUserName(Context context) {
        // Uses the same first-of-type lookup as getStatus, so the name belongs to the account that
        // getStatus reports on.
        Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
        if (account == null) {
            return null;
        }

        return account.name;
    }

    /**
     * Return user unique id. It is read from the account data, then from the
     * local store, and at last requested from the server.
     *
     * @param context       app environment, Activity or other which extends Context.
     * @param authToken     the token used to look up the user.
     * @param authTokenType the type of the token.
     * @return the user id, or null if it could not be retrieved.
     */

    public static String getUserId(Context context, String authToken, String authTokenType) {
        String userId = null;
        LenovoLog.debugTagged(TAG, "getUserId  case 0");
        // A missing account returns null at once, before the store and server fallbacks run; an
        // exception from AccountManager instead falls through to them with userId still null.
        try {
            Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
            if (account == null) {
                return null;
            }
            AccountManager am = AccountManager.get(context);
            userId = am.getUserData(account, "LenovoUser#Userid");
        } catch (Exception e) {
            // fall back to the stored or remote user id below
        }
        if (TextUtils.isEmpty(userId)) {
            LenovoLog.debugTagged(TAG, "getUserId  case 1");
            // The store is keyed by the token. UserAuthHelper.getUserInfoByToken saves the id
            // under the same token, so a successful server lookup below lets this step succeed on
            // the next call.
            userId = AccountStore.getInstance().getData(context, authToken);
            if (TextUtils.isEmpty(userId)) {
                LenovoLog.debugTagged(TAG, "getUserId  case 2");
                // This is a network call; it returns null when authToken or authTokenType is null,
                // which leaves userId null.
                UserInfo info = UserAuthHelper.getUserInfoByToken(context, authToken, authTokenType);
                LenovoLog.debugTagged(TAG, "info == " + info);
                if (info != null) {
                    LenovoLog.debugTagged(TAG, "getUserId  case 3");
                    userId = info.getUserId();
                }
            }
        }
        return userId;
    }

    /**
     * By app package name, an md5 key which identifies this application to
     * the Lenovo account module will be retrieved.
     *
     * @param context   app environment, Activity or other which extends Context.
     * @param authToken the application package name.
     * @return the md5 key, or null on failure.
     */
    public static String getMD5AuthToken(Context context, String authToken) {
        AccountManager accountManager = null;
        try {
            accountManager = AccountManager.get(context);
            Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
            if (account == null) {
                return null;
            }

            // notifyAuthFailure is false, so when the authenticator needs user interaction no
            // notification is posted and the returned key can be null.
            String pkgMD5 = accountManager.blockingGetAuthToken(account,
                    "_MD5::" + authToken, false);
            accountManager.invalidateAuthToken("_MD5::" + authToken, pkgMD5);
            return pkgMD5;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * By a realm name, the function will retrieve an st key for a designated
     * cloud service.
     *
     * @param context          app environment, Activity or other which extends Context.
     * @param realmStr         a realm name for a accessible cloud service.
     * @param removeTokenCache If true, clean the local cache before fetching the st.
     * @param listener         if caller sets the parameter listener as null , this function
     *                         will work as a synchronized function, otherwise it will run
     *                         asynchronously and return null.
     * @param info             extra options passed to the authenticator (used in the
     *                         asynchronous case).
     */
    public static String getStData(Context context, String realmStr, boolean removeTokenCache,
                                   OnAuthenListener listener, Bundle info) {
        // A null listener picks the blocking path, which returns the ticket and does not use info.
        // Otherwise the request runs on a new thread, this call returns null at once, and the
        // ticket arrives through listener.onFinished.
        if (listener == null) {
            return syncGetStData(context, realmStr, removeTokenCache);
        }
        return asyncGetStData(context, realmStr, removeTokenCache,
                listener, info);
    }

    /**
     * Same flow as asyncGetStData; an exception prints its stack trace and reports failure to the
     * callback when one is set.
     */
    public static void getStDataBysso(final Context context, final String realmid,
                                      final OnAuthenListener callback, final boolean forcefetch, final Bundle loginOption) {
        // The work runs on a new thread because invalidateAuthToken below blocks while it fetches
        // the current token.
        new Thread() {
            @Override
            public final void run() {
                try {
                    // A forced fetch drops the cached ticket first, so AccountManager has to ask
                    // the authenticator again.
                    if (forcefetch) {
                        UserAuthHelper.invalidateAuthToken(context, realmid);
                    }

                    // The caller's bundle is filled in place, so it still holds these keys after
                    // the call.
                    loginOption.putString("androidPackageName", context.getPackageName());
                    String authToken = LoginState.getInstance().authToken;
                    loginOption.putString("androidApplicationName",authToken);
                    loginOption.putString("source", DeviceInfo2.getSource(context));
                    loginOption.putBoolean("get_st_no_from_catche", forcefetch);
                    Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
                    // With a null handler the callback runs on the main thread. Because
                    // notifyAuthFailure is false, a result that needs user interaction comes back
                    // without a token and no errorCode, and parseBuddleResult reports it as a
                    // failure with a null code.
                    AccountManager.get(context)
                            .getAuthToken(account,
                                    realmid,
                                    loginOption,
                                    false,
                                    new AccountManagerCallback<Bundle>() {
                                        public void run(AccountManagerFuture<Bundle> future) {
                                            parseBuddleResult(future, callback, realmid, context);
                                        }
                                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFinished(false, "USS-0x1000");
                    }
                }
            }
        }.start();
    }

    /**
     * Fetches a ticket for a named account and blocks until it has one. The Account is built from
     * userName without checking that it exists on the device, and no local cache is consulted.
     * getResult blocks, so this must be called off the main thread.
     */
    public static String syncGetStData(Context context, String realmStr, String userName, boolean flag) {
        LenovoLog.info(TAG, "syncGetStData realmid=" + realmStr + "username=" + userName + ",flag=" + flag);
        try {
            Bundle info = new Bundle();
            info.putString("source", DeviceInfo2.getSource(context));
            info.putString("androidPackageName", context.getPackageName());
            String authToken = LoginState.getInstance().authToken;
            info.putString("androidApplicationName", authToken);
            info.putBoolean("get_st_no_from_catche", flag);

            Account account = new Account(userName, "com.lenovo.lsf.account");
            AccountManager accountManager = AccountManager.get(context);
            AccountManagerFuture<Bundle> response = null;
            // With an Activity, AccountManager can start any needed login screen itself; without
            // one, the result may carry an intent instead, which counts as failure below.
            if (context instanceof Activity) {
                response = accountManager.getAuthToken(account, realmStr, info, (Activity) context, null, null);
            } else {
                response = accountManager.getAuthToken(account, realmStr, info, null, null, null);
            }
            Bundle bundle = response.getResult();
            if (bundle == null) {
                return null;
            }
            // An intent in the result means the user must act before a ticket exists; this
            // overload returns null without starting it.
            Intent intent = (Intent) bundle.getParcelable("intent");
            if (intent != null) {
                return null;
            } else {
                String st = bundle.getString("authtoken");

                String error_code = bundle.getString("errorCode");
                // A non-empty errorCode takes precedence over any token. Only the message goes to
                // ErrorManager, with an empty code.
                if (error_code != null && !"".equals(error_code)) {
                    LenovoLog.debugTagged(TAG, "[sdk onekey background] errorCode:********** "
                            + error_code);
                    String error_msg = bundle.getString("errorMessage");
                    ErrorManager.getInstance().setError("", error_msg);
                    return null;
                }

                LenovoLog.debugTagged(TAG, "HHHHHHHH st === " + (st == null ? "null" : "***"));
                // A value that starts with USS, in any letter case, is treated as a failure rather
                // than a ticket.
                if (st == null || st.substring(0, 3).equalsIgnoreCase("USS")) {
                    return null;
                } else {
                    return st;
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by getResult, gives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a ticket for the device account and blocks until it has one. It tries the
     * AccountStore cache for this account name and realm before asking AccountManager, and flag
     * forces a fresh fetch. Each failure path also sends an analytics event.
     */
    private static String syncGetStData(Context context, String realmStr, boolean flag) {
        LenovoLog.info(TAG, "syncGetStData realmid=" + realmStr + ",flag=" + flag);
        try {
            Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
            if (account == null) {
                String message = "account == null";
                LenovoLog.debugTagged(TAG, message);
                AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_sync_f", message);
                return null;
            }
            // The token, its issue time and its ttl are cached per account name and realm, and
            // isTokenValid needs all three.
            String authToken = AccountStore.getInstance().getCachedAccountInfo(context, account.name, realmStr, "authtoken");
            String authTokenTime = AccountStore.getInstance().getCachedAccountInfo(context, account.name, realmStr, "authtokenTime");
            String authtokenTtl = AccountStore.getInstance().getCachedAccountInfo(context, account.name, realmStr, "authtokenTtl");

            // When flag is true, the cache entry for the old token is cleared and AccountManager
            // is always asked. When flag is false, the cached token is returned for as long as
            // isTokenValid accepts it.
            if (flag) {
                AccountStore.getInstance().clearCache(context, authToken);
            } else if (UserAuthHelper.isTokenValid(authToken, authtokenTtl, authTokenTime)) {
                return authToken;
            }
            Bundle info = new Bundle();
            info.putString("source", DeviceInfo2.getSource(context));
            info.putString("androidPackageName", context.getPackageName());
            String token = LoginState.getInstance().authToken;
            info.putString("androidApplicationName", token);
            info.putBoolean("get_st_no_from_catche", flag);
            AccountManager accountManager = AccountManager.get(context);
            AccountManagerFuture<Bundle> response = null;
            if (context instanceof Activity) {
                response = accountManager.getAuthToken(account, realmStr, info, (Activity) context, null, null);
            } else {
                response = accountManager.getAuthToken(account, realmStr, info, null, null, null);
            }
            Bundle bundle = response.getResult();
            if (bundle == null) {
                String message = "getAuthToken result == null";
                LenovoLog.debugTagged(TAG, message);
                AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_sync_f", message);
                return null;
            }
            // Unlike the public overload, this method starts a required login screen. It is
            // launched as a new task because the context may not be an Activity, and this call
            // still returns null.
            Intent intent = (Intent) bundle.getParcelable("intent");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserAuthManager.getInstance().startActivity(context, intent);
                return null;
            } else {
                String st = bundle.getString("authtoken");
                LenovoLog.debugTagged(TAG, "syncGetStData st === " + (st == null ? "null" : "***"));
                String error_code = bundle.getString("errorCode");
                LenovoLog.debugTagged(TAG, "syncGetStData error code === " + error_code);
                // For a USS-prefixed value, the first five characters are dropped and
                // ErrorManager.loadMessage looks up the rest; a null ticket uses an empty code.
                if (st == null || st.substring(0, 3).equalsIgnoreCase("USS")) {
                    String code = st == null ? "" : st.substring(5);
                    ErrorManager.getInstance().loadMessage(code, context);
                    AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_apk_f", code);
                    return null;
                } else {
                    return st;
                }
            }
        } catch (Exception e) {
            String message = "syncGetStData exception === " + e.toString();
            LenovoLog.debugTagged(TAG, message);
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_sync_f", message);
        }
        return null;
    }

    /**
     * Sends the same request as getStDataBysso, but a setup exception is also sent to analytics.
     * It always returns null because the ticket is delivered to callback.
     */
    private static String asyncGetStData(final Context context, final String realmid,
                                         final boolean forcefetch, final OnAuthenListener callback, final Bundle loginOption) {

        new Thread() {
            @Override
            public final void run() {
                try {
                    if (forcefetch) {
                        UserAuthHelper.invalidateAuthToken(context, realmid);
                    }

                    loginOption.putString("androidPackageName", context.getPackageName());
                    String authToken = LoginState.getInstance().authToken;
                    loginOption.putString("androidApplicationName",authToken);
                    loginOption.putString("source", DeviceInfo2.getSource(context));
                    loginOption.putBoolean("get_st_no_from_catche", forcefetch);
                    Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
                    AccountManager.get(context)
                            .getAuthToken(account,
                                    realmid,
                                    loginOption,
                                    false,
                                    new AccountManagerCallback<Bundle>() {
                                        public void run(AccountManagerFuture<Bundle> future) {
                                            parseBuddleResult(future, callback, realmid, context);
                                        }
                                    }, null);
                } catch (Exception e) {
                    callback.onFinished(false, "USS-0x1000");
                    AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_async_f", "USS-0x1000 === " + e.toString());
                    LenovoLog.debugTagged(TAG, e.toString());
                }
            }
        }.start();
        return null;


    }

    /**
     * Turns an AccountManager result into exactly one callback call. ret is true only when there
     * is no errorCode and an authtoken is present, and code then carries the ticket itself.
     * Otherwise code carries the error code or a fixed USS code, and the failure also goes to
     * ErrorManager and analytics.
     */
    private static void parseBuddleResult(AccountManagerFuture<?> accountManagerfuture, OnAuthenListener callback, String realID, Context context) {
        LenovoLog.debugTagged(TAG, "[sdk parseBuddleResult] ==AccountManagerCallback==");
        boolean ret = false;
        String code = null;
        String error_msg = null;
        try {
            Bundle bundle = (Bundle) accountManagerfuture.getResult();
            // A null result is handled the same way as an authenticator failure, giving
            // USS-0x0000.
            if (bundle == null) {
                throw new AuthenticatorException();
            }

            String error_code = bundle.getString("errorCode");
            if (error_code != null && !"".equals(error_code)) {
                LenovoLog.debugTagged(TAG, "[sdk parseBuddleResult] errorCode:********** "
                        + error_code);
                error_msg = bundle.getString("errorMessage");
                code = error_code;
            } else {
                // With no errorCode and no authtoken, as when the result holds only a login
                // intent, ret stays false and code stays null.
                String st = bundle.getString("authtoken");
                if (st != null) {
                    ret = true;
                }
                code = st;

                // This runs whenever there is no errorCode, even if there is no token. The
                // previously stored new username is kept as the old one, then the current account
                // name is stored as the new one, and the source of the name is recorded.
                String authUserName = getUserName(context);
                if (authUserName != null && !"".equalsIgnoreCase(authUserName)) {
                    String authOldUserName = AccountStore.getInstance().getAccountValue(context, "login_in_new_username");
                    if (authOldUserName != null && !"".equalsIgnoreCase(authOldUserName)) {
                        AccountStore.getInstance().saveAccountUserData(context, "login_in_old_username", authOldUserName);
                    }
                    AccountStore.getInstance().saveAccountUserData(context, "login_in_new_username", authUserName);
                    AccountStore.getInstance().saveAccountUserData(context, "login_in_username_from", "login_in_username_from_apk");
                }
            }
        } catch (OperationCanceledException e) {
            LenovoLog.info(TAG, "[sdk parseBuddleResult] android.accounts.OperationCanceledException");
            code = "USS-0x0001";
            error_msg = "OperationCanceledException";

        } catch (IOException e) {
            LenovoLog.debugTagged(TAG, "[sdk parseBuddleResult] IOException:" + e.getMessage());

        } catch (AuthenticatorException e) {
            LenovoLog.info(TAG, "[sdk parseBuddleResult AuthenticatorException:" + e.getMessage());
            code = "USS-0x0000";
            error_msg = "AuthenticatorException";
        }
        if (!ret) {
            ErrorManager.getInstance().setError(code, error_msg);

            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_async_f", code);
        }
        // callback may be null; the error has already been recorded above in that case.
        if (callback != null) {
            callback.onFinished(ret, code);
        }
    }

}
