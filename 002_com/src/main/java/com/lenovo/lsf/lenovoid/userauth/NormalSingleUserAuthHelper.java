/*
 * Logs users in through a server API, keeps the returned tgt, ttl, user id and timestamps per user
 * in AccountStore, and later trades the stored tgt for per-package st tokens. Every login-style
 * method (refreshTgt, regLogin, addAccountByToken, getTgtData, bindingThirdPartyAccount) parses a
 * colon-separated success reply as tgt:ttl:userid:username, returns any reply marked as a USS code
 * as is, and hands the fields to saveLoginInfo. getStData and newStData check the stored tgt's age
 * with isTgtValid, renew it through renewTgtData when needed, then call handleGetStRequest, which
 * may open a web page and block until it reports back. The static flags isLogoutting,
 * isRenewTgting and islock are shared by all these calls. A "USS-0120" reply during tgt renewal or
 * an st fetch triggers logout.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.concurrent.atomic.AtomicReference;

import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.lsf.lenovoid.net.HttpUtil;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.ui.WebViewActivity;

/**
 * Handles user authentication: register, login, logout and getting an ST.
 */
@SuppressLint("NewApi")
public class NormalSingleUserAuthHelper {
    private static final String TAG = "NormalSingleUserAuthHelper";
    private static final String USS_101 = "USS-0101";
    private static final String USS_103 = "USS-0103";
    /**
     * Returned by addAccountByToken, getTgtData and bindingThirdPartyAccount when the field checks
     * on a success reply fail.
     */
    private static final String USS_200 = "USS-0200";
    private static final String USS_202 = "USS-0202";
    private static final String USS_998 = "USS-998";
    /**
     * Content provider whose rows delAllValue deletes by sid.
     */
    private static final Uri USERDATA_URI = Uri.parse("content://com.android.provider.pushsetting/userdata");

    /**
     * Public and static, so any caller can set it. While it is true, getStData, newStData and
     * renewTgtData answer "USS-0x0202" without a server call. removeLenovoAccount and the
     * account-removal callback reset it to false.
     */
    public static boolean isLogoutting = false;
    /**
     * getStData and newStData set it just before calling renewTgtData, and renewTgtData clears it
     * once the server answers. A caller that arrives while a renewal is running skips its own
     * renewal and uses the tgt already stored.
     */
    private static boolean isRenewTgting = false;

    /**
     * Cleared by the web view callback in handleGetStRequest. It is volatile so the polling loop
     * sees a write made by whichever thread runs that callback.
     */
    private static volatile boolean islock = true;
    /**
     * Lets only one caller at a time set islock, register the shared WebViewActivity callback and
     * wait for its result.
     */
    private static final Object ST_LOCK = new Object();

    private NormalSingleUserAuthHelper() {
    }

    /**
     * Returns the server API's int result unchanged. No reply parsing or local storage happens for
     * registration, verification info or verification status.
     */
    public static int registerAccountNew(Context context,
            String username, String email, String phone,
            String gender, String password) {
        return LenovoIdServerApi.registerAccount(
                context, username,
                email, phone, gender, password);
    }

    public static int getVerifyInfo(Context context,
                                    String service, String login) {
        return LenovoIdServerApi.getVerifyInfo(context, service, login);
    }

    public static String getverificationstatus(Context context, String phone) {
        return LenovoIdServerApi.getverificationstatus(context, phone);
    }

    /**
     * Synchronized on the class, like logout, so a login and a logout never overlap. It passes
     * true as refreshTgt's isNEWUI, so this path always registers the account and stores
     * LoginTime.
     */
    public static synchronized LoginResultInfo loginUser(Context context,
            String userName, String password, boolean isNEWUI,
            boolean autoLoginChecked, String lxAppId) {
        LoginResultInfo loginResultInfo;
        loginResultInfo = refreshTgt(context, userName, password, true,
                autoLoginChecked, lxAppId);
        return loginResultInfo;
    }

    /**
     * Reset to true by each setLoginUsername call. It turns false only when the given login
     * exactly matches a stored account name.
     */
    private static boolean isFirstLogin = true;

    public static boolean isFirstLogin() {
        return isFirstLogin;
    }

    /**
     * 判断账户是否已经登过录
     *
     * @param context
     * @param login
     */
    public static void setLoginUsername(Context context, String login) {
        String[] names = AccountStore.getInstance().getAllAccountNames(context);
        // Reset first so a result from an earlier user never carries over. With null or no stored
        // names it stays true.
        isFirstLogin = true;
        if (null != names && names.length != 0) {
            for (String name : names) {
                // equals is case-sensitive, so "Alice" and "alice" count as different accounts
                // here.
                if (name.equals(login)) {
                    isFirstLogin = false;
                    break;
                }
            }
        }
    }

    /**
     * Returns a LoginResultInfo whose errFlag stays true on every failure path. Its result data
     * holds either a USS code or the new tgt.
     */
    public static LoginResultInfo refreshTgt(Context context, String username,
            String password, boolean isNEWUI,
            boolean autoLoginChecked, String lxAppId) {
        LoginResultInfo loginResultInfo = new LoginResultInfo();
        loginResultInfo.errFlag = true;

        // The username is checked before the password, so when both are empty the result is
        // "USS-0x0103".
        if (TextUtils.isEmpty(username)) {
            loginResultInfo.setResultData("USS-0x0103");
            return loginResultInfo;
        } else if (TextUtils.isEmpty(password)) {
            loginResultInfo.setResultData("USS-0x0101");
            return loginResultInfo;
        }

        String data = LenovoIdServerApi.getTgtData(context,
                username, password, autoLoginChecked);
        String head = data.substring(0, 3);
        // A reply beginning with "USS" in any letter case is an error code and is returned as the
        // result data.
        if (head.equalsIgnoreCase("USS")) {
            loginResultInfo.setResultData(data);
            return loginResultInfo;
        }

        // A success reply is colon-separated as tgt:ttl:userid:username. Split never yields null
        // elements, so a missing fourth field is read as null.
        String[] value = data.split(":");
        // Example: "abc:7200:42:alice" gives tgt "abc", ttl "7200", userid "42" and username
        // "alice". "abc:7200:42" keeps the name the caller typed. A reply with fewer than three
        // fields yields "USS-0x0200".
        if (value.length >= 3 && null != value[0] && null != value[1] && null != value[2]) {
            String userName = value.length > 3 ? value[3] : null;
            if (null == userName) {
                userName = username;
            }

            if (isNEWUI) {
                addAccountToAccountManager(context, lxAppId, value[2],
                        userName, password, value[0], value[1]);
            }

            // Runs after the optional account registration and before the result is marked
            // successful. The server's username, or the typed one as fallback, is the storage key.
            saveLoginInfo(context, userName, value[0], value[1], value[2],
                    isNEWUI);
            loginResultInfo.setResultData(value[0]);
            loginResultInfo.setUsername(userName);
            loginResultInfo.errFlag = false;

            // Both isFirstLogin and the last-account record use the name the caller typed, not the
            // one the server returned.
            setLoginUsername(context, username);

            AccountStore.getInstance().saveLastAccount(context, username);
        } else {
            loginResultInfo.setResultData("USS-0x0200");
        }

        return loginResultInfo;
    }

    /**
     * Convenience form that drops the result and passes autoLoginChecked false and lxAppId null.
     */
    public static void refreshTgt(Context context, String username,
            String password, boolean isNEWUI) {
        refreshTgt(context, username, password, isNEWUI, false, null);
    }

    /**
     * Same flow as refreshTgt but through the server's regLogin call with a domain. It always
     * registers the account with an empty type name and stores LoginTime. It does not update
     * isFirstLogin or the last-account record.
     */
    public static LoginResultInfo regLogin(Context context, String login,
            String password, String domain) {
        LoginResultInfo loginResultInfo = new LoginResultInfo();
        loginResultInfo.errFlag = true;

        if (TextUtils.isEmpty(login)) {
            loginResultInfo.setResultData("USS-0x0103");
            return loginResultInfo;
        } else if (TextUtils.isEmpty(password)) {
            loginResultInfo.setResultData("USS-0x0101");
            return loginResultInfo;
        }

        String data = LenovoIdServerApi.regLogin(context, login, password,
                domain);
        if (SdkUtils.isUssOrEmpty(data)) {
            loginResultInfo.setResultData(data);
            return loginResultInfo;
        }

        String[] value = data.split(":");
        if (value.length >= 3 && null != value[0] && null != value[1] && null != value[2]) {
            String userName = value.length > 3 ? value[3] : null;
            if (null == userName) {
                userName = login;
            }

            addAccountToAccountManager(context, "", value[2], userName,
                    password, value[0], value[1]);
            saveLoginInfo(context, userName, value[0], value[1], value[2], true);
            loginResultInfo.setResultData(value[0]);
            loginResultInfo.setUsername(userName);
            loginResultInfo.errFlag = false;
        } else {
            loginResultInfo.setResultData("USS-0x0200");
        }

        return loginResultInfo;
    }

    /**
     * Clears the user's stored data, then stores userid, username, IsLogon "1", the tgt, its ttl
     * and the tgt time in epoch seconds. LoginTime, in milliseconds, is stored only when isNEWUI
     * is true.
     */
    public static void saveLoginInfo(Context context, String userName,
            String tgt, String ttl, String userid, boolean isNEWUI) {
        AccountStore.getInstance().removeData(context, userName);
        AccountStore.getInstance().saveAccountExtra(context, "Userid", userid,
                userName);
        AccountStore.getInstance().saveAccountExtra(context,
                "UserName", userName, userName);
        AccountStore.getInstance()
        .saveAccountExtra(context, "IsLogon", "1", userName);
        AccountStore.getInstance().saveAccountExtra(context, "TgtData", tgt, userName);
        AccountStore.getInstance().saveAccountExtra(context, "TgtDatattl", ttl, userName);
        // isTgtValid measures the ttl from this time stamp, so every path that replaces TgtData
        // must rewrite it.
        AccountStore.getInstance().saveAccountExtra(context, "TgtDatatime",
                String.valueOf(getUTCCurrentSeconds()), userName);
        if (isNEWUI) {
            AccountStore.getInstance().saveAccountExtra(context, "LoginTime",
                    String.valueOf(System.currentTimeMillis()), userName);
        }

        // The cast throws when context is not an Activity. The catch only logs it, so login goes
        // on without the system setting being written.
        try {
            final ContentResolver resolver = ((Activity) context)
                    .getContentResolver();
            Settings.System.putInt(resolver, "lenovoid_has_login", 1);
        } catch (Exception e) {
            LenovoLog.info(TAG, "e==4==" + e.getMessage());
        }

        // Under the package check the same values are also written into the account's user data,
        // with LoginTime written whatever isNEWUI is, and a login status broadcast follows.
        if (SdkUtils.isLsfPackage(context)) {
            final Account account = UserAuthHelper.getAccountByName(context, userName);
            AccountStore.getInstance().saveUserDataInternal(context,
                    "LenovoUser",
                    "Userid", userid, account);
            AccountStore.getInstance().saveUserDataInternal(context,
                    "LenovoUser",
                    "UserName", userName, account);
            AccountStore.getInstance().saveUserDataInternal(context,
                    "LenovoUser",
                    "IsLogon", "1", account);
            AccountStore.getInstance().saveUserDataInternal(context,
                    "LenovoUser", "TgtData",
                    tgt, account);
            AccountStore.getInstance().saveUserDataInternal(context,
                    "LenovoUser", "TgtDatattl",
                    ttl, account);
            AccountStore.getInstance().saveUserDataInternal(context,
                    "LenovoUser",
                    "TgtDatatime",
                    String.valueOf(getUTCCurrentSeconds()), account);
            AccountStore.getInstance().saveUserDataInternal(context,
                    "LenovoUser",
                    "LoginTime",
                    String.valueOf(System.currentTimeMillis()), account);

            LenovoLog.debugTagged(TAG, " login broadcast");
            // Status 2 marks a login. logout sends 1.
            sendStatusIntent(context, 2);
        }
    }

    /**
     * Signs in with a service token instead of a password. On success it stores the tgt like a
     * password login, requests an st for mAccountTypeName, and returns the username. A USS code is
     * returned on failure.
     */
    public static String addAccountByToken(Context context,
            String mAccountTypeName, String serviceToken) {
        String data = LenovoIdServerApi.addAccountByToken(context,
                mAccountTypeName, serviceToken);
        String head = data.substring(0, 3);
        if (head.equalsIgnoreCase("USS")) {
            return data;
        }

        String[] value = data.split(":");
        // All four fields are required here because the username can only come from the reply.
        if (null != value[0] && null != value[1] && null != value[2]
                && null != value[3]) {
            String userName = value[3];
            String tgt = value[0];
            addAccountToAccountManager(context, mAccountTypeName, value[2],
                    userName, null, tgt, value[1]);
            saveLoginInfo(context, userName, tgt, value[1], value[2], true);
            LenovoIdServerApi.getStData(context,
                    mAccountTypeName, userName);
            return userName;
        } else {
            return USS_200;
        }
    }

    /**
     * Sends an existing tgt and deviceId to the server's getTgtData and handles the reply like
     * addAccountByToken: it registers and stores the new tgt, requests an st for lxAppId and
     * returns the username.
     */
    public static String getTgtData(Context context, String tgt,
            String lxAppId, String userId, String deviceId) {
        String data = LenovoIdServerApi.getTgtData(context, tgt, deviceId,
                false);
        String head = data.substring(0, 3);
        if (head.equalsIgnoreCase("USS")) {
            return data;
        }

        String[] value = data.split(":");
        if (null != value[0] && null != value[1] && null != value[2]
                && null != value[3]) {
            String userName = value[3];
            String actualTgt = value[0];
            addAccountToAccountManager(context, lxAppId, value[2], userName,
                    null, actualTgt, value[1]);
            saveLoginInfo(context, userName, actualTgt, value[1], value[2],
                    true);
            LenovoIdServerApi
                    .getStData(context, lxAppId, userName);
            return userName;
        } else {
            return USS_200;
        }
    }

    /**
     * A null or empty BindInfo returns "USS-0x0103" without a server call. On success the login is
     * stored and "tgt:username" is returned, e.g. "abc:alice", so callers get both values without
     * reading storage.
     */
    public static String bindingThirdPartyAccount(Context context,
            String BindInfo, String lxAppId, String userId, String deviceId,
            String userName, String userpass, String bindDeviceId,
            String telphone, boolean isNEWUI, int authType) {
        if (BindInfo == null || BindInfo.isEmpty()) {
            return "USS-0x0103";
        }
        String payload = LenovoIdServerApi.bindingThirdPartyAccount(context,
                BindInfo, lxAppId, userId, deviceId, userName, userpass,
                bindDeviceId, telphone, isNEWUI, authType);
        if (SdkUtils.isUssOrEmpty(payload)) {
            return payload;
        }

        String[] value = payload.split(":");
        if (null != value[0] && null != value[1] && null != value[2]
                && null != value[3]) {
            String username = value[3];
            addAccountToAccountManager(context, null, value[2], username, null,
                    value[0], value[1]);
            saveLoginInfo(context, username, value[0], value[1], value[2], true);
            return value[0] + ":" + username;
        } else {
            return USS_200;
        }
    }

    /**
     * The stored tgt counts as reusable only while the current time is within the first half of
     * its ttl, measured from TgtDatatime. A missing tgt returns false.
     */
    private static boolean isTgtValid(Context context, String username) {
        String oldTgt = AccountStore.getInstance().getUserIdByName(context, "TgtData",
                username);
        LenovoLog.info("fastonekey", "---isTgtValid--username:"
                + username);
        if (null != oldTgt) {
            try {
                String time = AccountStore.getInstance().getUserIdByName(context,
                        "TgtDatatime", username);
                String ttl = AccountStore.getInstance().getUserIdByName(context,
                        "TgtDatattl", username);
                long time0 = Long.valueOf(time);
                // Example: stored at 1000 with ttl 7200 gives time1 = 1000 + 3600 = 4600. At time
                // 3000 the tgt is valid, and at 4600 or later it is not.
                long time1 = time0 + Long.valueOf(ttl) / 2L;
                long time2 = getUTCCurrentSeconds();
                // A current time before the stored time means the clock moved backwards, so the
                // tgt's age cannot be trusted.
                if (time2 < time0) {
                    LenovoLog.debugTagged("fastonekey",
                            "system changed, tgt invalid");
                    return false;
                } else if (time2 < time1) {
                    LenovoLog.info("fastonekey", "oldtgt is valid, use it");
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Epoch seconds taken from android.text.format.Time. Dividing the milliseconds by 1000 drops
     * the fraction.
     */
    private static long getUTCCurrentSeconds() {
        Time time = new Time();
        time.setToNow();
        return time.toMillis(false) / 1000L;
    }

    /**
     * Overwrites TgtData, TgtDatattl, TgtDatatime and Userid with the server's new values and
     * returns the new tgt. Otherwise it returns the server's USS code, "USS-0x0200" when the field
     * checks fail, or "USS-0x0202" when no accounts are stored or a logout is marked.
     */
    private static String renewTgtData(Context context, String username) {
        String st = null;
        String[] arrays = AccountStore.getInstance().getAccountNames(context);

        if (null != arrays && arrays.length != 0 && !isLogoutting) {
            String data = LenovoIdServerApi.getNewTgtData(context, username);
            // Cleared as soon as the server has answered, before the reply is checked, so both the
            // error path and the success path release the renewal guard.
            if (isRenewTgting) {
                isRenewTgting = false;
            }
            String head = data.substring(0, 3);
            if (head.equalsIgnoreCase("USS")) {
                // "USS-0120" ends the session locally through logout unless a logout is already
                // marked in progress. The code is still returned.
                if (data.equalsIgnoreCase("USS-0120")
                        && !NormalSingleUserAuthHelper.isLogoutting) {
                    LenovoLog.debugTagged(TAG,
                            "renewTgtData USS-0120 logout");
                    logout(context, username);
                }
                return data;
            }

            String[] newTgt = data.split(":");
            if (null != newTgt[0] && null != newTgt[1] && null != newTgt[2]) {
                st = newTgt[0];
                AccountStore.getInstance().saveAccountExtra(context, "TgtData",
                        newTgt[0], username);
                AccountStore.getInstance().saveAccountExtra(context, "TgtDatattl",
                        newTgt[1], username);
                AccountStore.getInstance().saveAccountExtra(context,
                        "TgtDatatime", // store UTC tgt time
                        String.valueOf(getUTCCurrentSeconds()), username);
                AccountStore.getInstance().saveAccountExtra(context,
                        "Userid", newTgt[2], username);
            } else {
                st = "USS-0x0200";
            }
        } else {
            st = "USS-0x0202";
        }

        return st;
    }

    /**
     * Returns the cached st for this package if at least 7200 seconds of its ttl remain, otherwise
     * null. Example: stored at 1000 with ttl 86400 gives endtime 80200. At time 50000 the token is
     * reused, and at 80200 or later it is not. A missing time or ttl also gives null.
     */
    private static String checkStValidAndReturn(Context context, String pkgname,
            String username) {
        String token = AccountStore.getInstance().getAccountInfo(context, username, pkgname,
                "authtoken");

        if (token != null) {
            String tokenTimeStr = AccountStore.getInstance().getAccountInfo(context, username,
                    pkgname, "authtokenTime");
            String tokenTtl = AccountStore.getInstance().getAccountInfo(context, username,
                    pkgname, "authtokenTtl");

            if (tokenTimeStr != null && tokenTtl != null) {
                long time = Long.valueOf(tokenTimeStr);
                long endtime = time + Long.valueOf(tokenTtl)
                        - 7200L;
                long now = getUTCCurrentSeconds();
                if (now < time) {
                    LenovoLog.debugTagged(TAG, "system changed, st invalid");
                } else if (now < endtime) {
                    return token;
                }
            }
        }
        return null;
    }

    /**
     * Fills in the app details the server needs, then requests an st with the stored tgt. rid goes
     * to the server as the realm. Non-USS replies, including empty ones, are returned untouched
     * for the caller to split.
     */
    public static String handleGetStRequest(Context context, String rid,
            String username, String appname, String packagename, String key) {
        LenovoLog.info("fastonekey",
                "--NormalSingleUserAuthHelper-handleGetStRequest-rid :"
                        + rid);
        String value = null;
        if (null == packagename) {
            // With no packagename the calling app's own package is used, and its signature and
            // label then fill key and appname.
            packagename = context.getPackageName();
        }
        PackageInfo packageInfo = null;
        PackageInfo packageInfoTmp = null;
        PackageManager packageManager = context.getPackageManager();
        // An unknown package, or any other lookup failure, returns "USS-0x1000" before any server
        // call.
        try {
            packageInfo = packageManager.getPackageInfo(packagename,
                    PackageManager.GET_SIGNATURES);
            packageInfoTmp = packageInfo;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return "USS-0x1000";
        } catch (Exception e) {
            e.printStackTrace();
            return "USS-0x1000";
        }
        if (null == key && null != packageInfo) {
            // The default key is SdkUtils.getPublicKeyMd5 of the first signing certificate's
            // bytes.
            byte[] sign = packageInfo.signatures[0].toByteArray();
            key = SdkUtils.getPublicKeyMd5(sign);
        }

        if (null == appname && null != packageInfoTmp) {
            appname = packageInfoTmp.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        }

        String tgt = AccountStore.getInstance().getUserIdByName(context, "TgtData",
                username);
        String data = LenovoIdServerApi.getStCredentialByServer(context, rid,
                username, tgt, packagename, key, appname);
        LenovoLog.debugTagged("NormalSingleUserAuthHelper",
                "LenovoIdServerApi.getStCredentialByServer returned");

        if (!TextUtils.isEmpty(data) && data.substring(0, 3).equalsIgnoreCase("USS")) {
            String tmp_url = null;
            String style = "1";
            String lsf_version = "gamesdkV2.8.220151224";
            String lang = DeviceInfo2.getLanguage(context);
            // A "USS-0701" reply carries a page address as its second '#'-separated part. The page
            // is opened with the tgt, realm, style, package, app name, key, language and SDK
            // version as URL-encoded query parameters.
            if (data.startsWith("USS-0701")) {
                String arrays[] = data.split("#");
                if (arrays.length > 1) {
                    tmp_url = arrays[1];
                }
                String[] para = new String[] { "ticket", tgt, "realm", rid,
                        "style", style, "app_pkg", packagename, "app_name",
                        appname, "sign", key, "lang", lang, "lsf_version",
                        lsf_version };
                final String url = tmp_url + "?" + HttpUtil.urlencode(para);
                final Context tmpContext = context;
                final String tmpUrl = url;
                // Inside the package check, the built URL is returned with a "USS-0701" prefix for
                // the caller to open. Otherwise this thread opens WebViewActivity itself and waits
                // for it.
                if (SdkUtils.isLsfPackage(context)) {
                    value = "USS-0701" + url;
                } else {
                    synchronized (ST_LOCK) {
                        final AtomicReference<String> webResult = new AtomicReference<String>();
                        // Set before the activity starts, so a callback that fires quickly cannot
                        // be overwritten afterwards.
                        islock = true;
                        stcallback(tmpContext, tmpUrl, new OnAuthenListener() {
                            @Override
                            public void onFinished(boolean result,
                                    String errorMessage) {
                                webResult.set(errorMessage);
                                islock = false;
                            }
                        });

                        // wait until the web view reports its result
                        while (islock) {
                            // Polls every 500 ms. An interrupt is printed and the loop keeps
                            // waiting, so only the callback ends the wait.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        String webData = webResult.get();
                        // A null message from the page falls back to the original "USS-0701"
                        // reply.
                        if (webData != null) {
                            value = webData;
                        } else {
                            value = data;
                        }
                    }
                }
            } else {
                // Any other USS code is returned. "USS-0120" first logs the user out, as
                // renewTgtData does.
                if (!TextUtils.isEmpty(data)
                        && data.equalsIgnoreCase("USS-0120")) {
                    LenovoLog.debugTagged(TAG,
                            "handleGetStRequest USS-0120 logout");
                    logout(context, username);
                }
                value = data;
            }
        } else {
            value = data;
        }
        return value;
    }

    /**
     * Returns a cached st when checkStValidAndReturn allows it. Otherwise it may renew the tgt,
     * fetches a new st, caches it with the current time and returns only the st. No stored
     * accounts, or a marked logout, gives "USS-0x0202".
     */
    public static String getStData(Context context, String pkgname,
            String username, String appname, String packagename, String key) {
        String data = null;

        String[] arrays = AccountStore.getInstance().getAccountNames(context);

        if (null == arrays || arrays.length == 0 || isLogoutting) {
            return "USS-0x0202";
        } else {
            data = checkStValidAndReturn(context, pkgname, username);
            if (data != null) {
                return data;
            }
        }

        // The renewal result is not checked. handleGetStRequest reads TgtData afterwards, so a
        // successful renewal is used right away.
        if (!isTgtValid(context, username) && !isRenewTgting) {
            isRenewTgting = true;
            renewTgtData(context, username);
        }

        data = handleGetStRequest(context, pkgname, username, appname,
                packagename, key);
        LenovoLog.info("fastonekey",
                "--NormalSingleUserAuthHelper-getStData-retData received");
        if (SdkUtils.isUssOrEmpty(data)) {
            return data;
        }

        // Example: "s1:86400" caches st "s1" with ttl 86400. "s1:86400:t2:7200" also replaces the
        // stored tgt with "t2" and ttl "7200", stamped with the current time.
        String[] value = data.split(":");

        AccountStore.getInstance().saveAccountInfo(context, username, pkgname, value[0],
                value[1], String.valueOf(getUTCCurrentSeconds()));

        if (value.length == 4) {
            // tgt, ttl and tgt time
            AccountStore.getInstance().saveAccountExtra(context, "TgtData", value[2],
                    username);
            AccountStore.getInstance().saveAccountExtra(context, "TgtDatattl", value[3],
                    username);
            AccountStore.getInstance().saveAccountExtra(context,
                    "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                    username);

        }
        LenovoLog.info("fastonekey",
                "--NormalSingleUserAuthHelper-getStData-value[0] returned");
        return value[0];
    }

    /**
     * Registers the listener on WebViewActivity before posting the start, so the activity can
     * report back. The context must be an Activity because runOnUiThread is called on it.
     */
    private static void stcallback(final Context tmpContext,
            final String tmpUrl, final OnAuthenListener callback) {
        WebViewActivity.setCallBack(callback);
        ((Activity) tmpContext).runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(tmpContext, WebViewActivity.class);
                intent.putExtra("url", tmpUrl);
                tmpContext.startActivity(intent);
            }
        });
    }

    /**
     * Same as getStData except that it skips the cached st check. After the same optional tgt
     * renewal, it always asks the server for a fresh st and caches it.
     */
    public static String newStData(Context context, String pkgname,
            String username, String appname, String packagename, String key) {
        LenovoLog.info("fastonekey",
                "--NormalSingleUserAuthHelper-newStData-rid :" + pkgname
                        + "  username:" + username + "  appname:" + appname
                        + "  packagename:" + packagename + "  key:" + key);
        String data = null;

        String[] arrays = AccountStore.getInstance().getAccountNames(context);

        if (null == arrays || arrays.length == 0 || isLogoutting) {
            return "USS-0x0202";
        }

        if (!isTgtValid(context, username) && !isRenewTgting) {
            isRenewTgting = true;
            renewTgtData(context, username);
        }
        data = handleGetStRequest(context, pkgname, username, appname,
                packagename, key);
        if (SdkUtils.isUssOrEmpty(data)) {
            return data;
        }

        String[] value = data.split(":");
        AccountStore.getInstance().saveAccountInfo(context, username, pkgname, value[0],
                value[1], String.valueOf(getUTCCurrentSeconds()));

        if (value.length == 4) {
            // tgt, ttl and tgt time
            AccountStore.getInstance().saveAccountExtra(context, "TgtData", value[2],
                    username);
            AccountStore.getInstance().saveAccountExtra(context, "TgtDatattl", value[3],
                    username);
            AccountStore.getInstance().saveAccountExtra(context,
                    "TgtDatatime", String.valueOf(getUTCCurrentSeconds()),
                    username);

        }
        LenovoLog.info("fastonekey",
                "--NormalSingleUserAuthHelper-newStData-value[0] returned");
        return value[0];
    }

    /**
     * Returns false only when all three values are present and more than an hour remains. Example:
     * stored at 1000 with ttl 7200 gives endtime 4600, so at time 4000 it returns false and at
     * 4600 it returns true. Any missing value means a new token is needed.
     */
    static boolean shouldGetNewToken(String token, String ttl,
            String tokenTimeStr) {
        boolean isNewToken = true;
        if (token != null && tokenTimeStr != null && ttl != null) {
            long time = Long.valueOf(tokenTimeStr);
            long endtime = time + Long.valueOf(ttl)
                    - 3600L;
            long now = getUTCCurrentSeconds();
            if (now < endtime) {
                isNewToken = false;
            }
        }
        return isNewToken;
    }

    /**
     * Password change and reset pass straight to the server API and return its int result.
     */
    public static int setPasswdInfo(Context context, String username,
            String oldpassword, String newpassword) {

        return LenovoIdServerApi.setPasswdInfo(context, username, oldpassword,
                newpassword);
    }

    public static int forgetPassword(Context context, String login, String name,
            String pwd) {

        return LenovoIdServerApi.forgetPassword(context, login, name, pwd);
    }

    /**
     * The server is told only when the account source marker equals
     * "login_in_username_from_local", ignoring case. Otherwise the logout is local only. Stored
     * data is left for removeLenovoAccount, and the result is always 0.
     */
    public static synchronized int logout(Context context, String userName) {
        String tgtData = AccountStore.getInstance().getUserIdByName(context, "TgtData",
                userName);
        String login_in_username_from = AccountStore.getInstance()
                .getAccountValue(
                        context,
                        "login_in_username_from");
        if (null != login_in_username_from
                && login_in_username_from
                .equalsIgnoreCase("login_in_username_from_local")) {
            LenovoLog.debugTagged(TAG, " logout user from local");
            LenovoIdServerApi.logout(context, userName, tgtData);
        }

        if (SdkUtils.isLsfPackage(context)) {
            LenovoLog.debugTagged(TAG, " logout broadcast");
            sendStatusIntent(context, 1);
        }

        // UserAuthManager.onLogout is posted to the UI thread only for Activity contexts. Other
        // contexts skip that notification.
        if (context instanceof Activity) {
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserAuthManager.getInstance().onLogout();
                    }
                });
            } catch (Exception e) {
                LenovoLog.debugTagged(TAG, e.toString());
            }
        }
        return 0;
    }

    /**
     * The status travels as a string extra: "1" for logout and "2" for login in this file.
     */
    public static void sendStatusIntent(Context context, int statusValue) {
        Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
        intent.putExtra("status", String.valueOf(statusValue));
        context.sendBroadcast(intent);
    }

    /**
     * Clears the user's stored data, removes the first platform account of the fixed type whose
     * name matches ignoring case, deletes the shared push-setting user data when either push
     * package is present, and resets isLogoutting.
     */
    public static void removeLenovoAccount(Context context, String username) {
        AccountStore.getInstance().clearData(context, username);
        if (SdkUtils.isLsfPackage(context)) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                Account[] accounts = accountManager
                        .getAccountsByType("com.lenovo.lsf.account");
                for (Account ac : accounts) {
                    if (ac.name.equalsIgnoreCase(username)) {
                        NormalSingleUserAuthHelper
                        .removeLenovoAccount(context, ac);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (SdkUtils.isPushEngineInstalled(context)
                || SdkUtils.isPushSettingInstalled(context)) {
            delAllValue(context,
                    "LenovoUser");
        }
        // Reset synchronously here. The removal callback resets it again when the asynchronous
        // removal finishes.
        isLogoutting = false;
    }

    /**
     * Deletes every row whose sid equals the given value and reports whether at least one row was
     * removed.
     */
    private static boolean delAllValue(Context context, String sid) {
        String where = "(sid=\"" + sid + "\")";
        int rows = context.getContentResolver().delete(USERDATA_URI, where,
                null);
        if (rows > 0) {
            return true;
        }
        return false;
    }

    public static void addAccountToAccountManager(Context context,
            String mAccountTypeName, String userid, String userName,
            String userpass, String tgt, String ttl) {
    }

    /**
     * Removal is asynchronous. The callback logs the outcome and clears isLogoutting when it runs.
     * A null account is ignored, and failures are printed rather than thrown.
     */
    public static void removeLenovoAccount(Context context, Account account) {
        try {
            AccountManager am = AccountManager.get(context);
            Account removeAccount = account;
            if (removeAccount != null) {
                LenovoLog.info(TAG,
                        "removeLenovoAccount:" + removeAccount.name);
                am.removeAccount(
                                removeAccount,
                                new AccountManagerCallback<Boolean>() {
                                    @Override
                                    public void run(
                                            AccountManagerFuture<Boolean> arg0) {
                                        try {
                                            LenovoLog.info(
                                                    TAG,
                                                    " Logout AccountManagerCallback:"
                                                            + arg0.getResult());
                                            isLogoutting = false;
                                        } catch (Exception e) {
                                        }
                                    }
                                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one key into the first account of the fixed type. Any exception, such as the one
     * setUserData throws when getAccount finds no account, gives false.
     */
    static boolean setUserDataTOAccount(Context context, String key,
            String value) {
        try {
            Account account = getAccount(context);
            AccountManager am = AccountManager.get(context);
            am.setUserData(account, key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the first account in the order AccountManager lists them, or null when there are
     * none.
     */
    private static Account getAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] acs = am.getAccountsByType("com.lenovo.lsf.account");
        if (acs != null && acs.length > 0) {
            return acs[0];
        }

        return null;
    }
}
