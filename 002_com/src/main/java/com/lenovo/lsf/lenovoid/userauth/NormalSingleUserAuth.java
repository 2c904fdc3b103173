/*
 * Answers login-state and ticket questions for the single locally stored account, reading the
 * saved username and per-user values from AccountStore and getting service tickets through
 * NormalSingleUserAuthHelper. The username from getUserName gates most paths: when it is missing,
 * lookups return null or the code "USS-0x0202", and the callback-based ticket requests open
 * PsLoginCommonActivity instead of calling the helper. Helper results are strings in which a
 * leading "USS" marks an error code. Error text after the fifth character is loaded into
 * ErrorManager, and a success clears it with an empty message. The callback variants run the
 * helper off the calling thread and report through OnAuthenListener.onFinished.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.Md5Hasher;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;

public class NormalSingleUserAuth {
    static boolean isNoUi = false;
    private static final String TAG = "NormalSingleUserAuth";

    /**
     * Returns 1 when no username is stored and 2 otherwise, so the status depends only on
     * getUserName.
     */
    public static int getStatus(Context context) {
        if (null == getUserName(context)) {
            LenovoLog.debugTagged(TAG, "getStatus offline");
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * A missing value and an empty string both count as no user and come back as null, so callers
     * need only a null check.
     */
    public static String getUserName(Context context) {
        AccountStore.getInstance();
        String username = AccountStore.getAccountValue(context,
                "login_in_new_username");
        if (username == null || "".equalsIgnoreCase(username)) {
            return null;
        }
        return username;
    }

    /**
     * With no stored user this returns the code "USS-0x0202" instead of null, so callers must
     * check for the USS prefix. Otherwise the "Userid" value is looked up under the current
     * username.
     */
    public static String getUserId(Context context) {
        String username = getUserName(context);
        LenovoLog.debugTagged("LenovoLogin","--setup--NormalSingleUserAuth.getUserId--getUserName:" + username);
        String value = null;
        if (username == null) {
            value = "USS-0x0202";
        } else {
            AccountStore.getInstance();
            value = AccountStore.getUserIdByName(context, "Userid", username);
        }
        return value;
    }

    /**
     * Returns the same "USS-0x0202" code when no user is stored, but reads "Userid" through
     * getCachedValue, which is not keyed by the username.
     */
    public static String getUserIdFromDatabase(Context context) {
        String value = null;
        String username = getUserName(context);
        if (username == null) {
            value = "USS-0x0202";
            return value;
        }
        AccountStore.getInstance();
        value = AccountStore.getCachedValue(context, "Userid");
        return value;
    }

    /**
     * Hashes the username, the stored password and rid joined in that order. For example, "alice",
     * "pw" and "r1" give md5("alicepwr1"). Any exception from the store or the hasher gives null,
     * the same result as having no user.
     */
    public static String getMD5AuthToken(Context context, String rid) {
        try {
            String username = getUserName(context);
            if (username == null || username.equalsIgnoreCase("")) {
                return null;
            }
            AccountStore.getInstance();
            String password = AccountStore.getUserIdByName(context,
                    "Password", username);
            String hashString = username + password + rid;
            Md5Hasher hasher = Md5Hasher.getInstance();
            String md5 = hasher.md5(hashString);
            return md5;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Uses the stored username with no app name or real-name data, and lets the seven-argument
     * overload do the work and the error handling.
     */
    public static String getStData(Context context, String rid,
            boolean isNewStData) {
        String username = getUserName(context);
        return getStData(context, rid, username, null, isNewStData, null, null);
    }

    /**
     * Reads "TgtData" for the current username. The username is passed to the store even when it
     * is null.
     */
    public static String getTgtData(Context context) {
        String username = getUserName(context);
        AccountStore.getInstance();
        String value = AccountStore.getUserIdByName(context, "TgtData",
                username);
        if (value == null) {
            return null;
        }
        return value;
    }

    /**
     * Runs synchronously on the calling thread. A null userName is recorded as an analytics
     * failure and returns null before the helper is reached. newStData chooses between the
     * helper's newStData and getStData.
     */
    public static String getStData(Context context, String rid,
            String userName, String appName, boolean newStData,
            String realname, String realid) {
        LenovoLog.debugTagged("fastonekey", "---NormalSingleUserAuth----get getStData userName=" + userName);
        if (userName == null) {
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_normal_f", "userName == null");
            return null;
        }
        String stData = null;
        if (newStData) {
            stData = NormalSingleUserAuthHelper.newStData(context, rid,
                    userName, appName, realname, realid);
        } else {
            stData = NormalSingleUserAuthHelper.getStData(context, rid,
                    userName, appName, realname, realid);
        }
        LenovoLog.debug("get GetLoggedStTask userName=" + userName);

        // A non-empty result starting with USS is an error code. "USS-0701" goes back to the
        // caller unchanged. Any other code has its text after the fifth character loaded into
        // ErrorManager and yields null; for example, "USS-0120" loads "120".
        if (!TextUtils.isEmpty(stData) && stData.substring(0, 3).equalsIgnoreCase("USS")) {
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_normal_f", stData);
            if (stData.startsWith("USS-0701")) {
                return stData;
            } else {
                String message = stData.substring(5);
                ErrorManager.getInstance().loadMessage(message, context);
                return null;
            }
        } else {
            // A normal or empty result clears the ErrorManager message and is returned as is.
            ErrorManager.getInstance().loadMessage("", context);
            return stData;
        }
    }

    /**
     * Defaults isNewStData to false.
     */
    public static void getStData(Context context, String rid, OnAuthenListener callback) {
        getStData(context, rid, callback, false);
    }

    /**
     * Defaults saveBundle to null. The five-argument version does not read saveBundle except to
     * pass it on to showLoginRegisterDialog.
     */
    public static void getStData(Context context, String rid, OnAuthenListener callback,
            boolean isNewStData) {
        getStData(context, rid, callback, isNewStData, null);
    }

    /**
     * A login source stored as "login_in_username_from_apk" sends the user to the login screen
     * even when a username exists. Only a stored username from another source reaches the
     * background fetch.
     */
    public static void getStData(final Context context, final String rid, final OnAuthenListener callback,
            final boolean isNewStData, Bundle saveBundle) {
        LenovoLog.info("fastonekey", "--NormalSingleUserAuth-getStData-rid :" + rid);
        final Context fcontext = context;
        final String frid = rid;
        final OnAuthenListener fcallback = callback;
        boolean isLoginFromApk = false;
        AccountStore.getInstance();
        String loginFrom = AccountStore.getAccountValue(context,
                "login_in_username_from");
        if (loginFrom != null && loginFrom.equalsIgnoreCase("login_in_username_from_apk")) {
            isLoginFromApk = true;
        }
        final String username = getUserName(context);
        if (username != null && !isLoginFromApk) {
            // The helper call makes a blocking request, so it runs on a new thread and the method
            // returns at once.
            new Thread() {
                @Override
                public final void run() {
                    String stData;
                    if (isNewStData) {
                        LenovoLog.info("fastonekey", "--NormalSingleUserAuth-is newStData-");
                        stData = NormalSingleUserAuthHelper.newStData(
                                fcontext, frid, username, null, null, null);
                    } else {
                        LenovoLog.info("fastonekey", "--NormalSingleUserAuth-is getStData-");
                        stData = NormalSingleUserAuthHelper.getStData(
                                fcontext, frid, username, null, null, null);
                    }
                    final String handleStData;
                    // A null helper result becomes "USS-0x0000", so the prefix check and
                    // substring(5) ("0x0000") have a string of known form to work on.
                    if (stData == null) {
                        handleStData = "USS-0x0000";
                    } else {
                        handleStData = stData;
                    }
                    boolean ret = false;
                    if (handleStData.substring(0, 3).equalsIgnoreCase("USS")) {
                        String message = handleStData.substring(5);
                        ErrorManager.getInstance().loadMessage(message,
                                fcontext);
                    } else {
                        ret = true;
                        ErrorManager.getInstance().loadMessage("",
                                fcontext);
                    }
                    LenovoLog.info("fastonekey", "--NormalSingleUserAuth-getStData-tempStData :" + handleStData);
                    final boolean fret = ret;
                    // With an Activity context the result is posted to the UI thread, where
                    // "USS-0120" opens PsLoginCommonActivity with the same callback and rid
                    // instead of calling onFinished. With any other context the callback runs on
                    // the worker thread, and "USS-0120" gets no special handling.
                    if (fcontext instanceof Activity) {
                        try {
                            ((Activity) fcontext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ("USS-0120".equalsIgnoreCase(handleStData)) {
                                        PsLoginCommonActivity.setCallback(fcallback);
                                        Intent intent = new Intent(fcontext, PsLoginCommonActivity.class);
                                        intent.putExtra("rid", frid);
                                        fcontext.startActivity(intent);
                                    } else {
                                        if (fcallback != null) {
                                            fcallback.onFinished(fret, handleStData);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Only exceptions thrown while posting are caught here. Exceptions
                            // from the posted Runnable occur later on the UI thread, and in either
                            // case the callback is not called.
                            LenovoLog.debugTagged(TAG, e.toString());
                        }
                    } else {
                        if (fcallback != null) {
                            fcallback.onFinished(ret, handleStData);
                        }
                    }
                }
            }.start();
        } else {
            showLoginRegisterDialog(context, rid, callback, saveBundle);
        }
    }

    /**
     * Uses the same gate as getStData, but when a usable username exists it does not fetch a
     * ticket itself. It starts StartLoginingGameActivity with rid, the username and startgametype
     * 4.
     */
    public static void getStDataEx(final Context context, final String rid,
            final OnAuthenListener callback,
            final boolean isNewStData, Bundle saveBundle) {
        LenovoLog.info("fastonekey", "--NormalSingleUserAuth  getStDataEx----");

        boolean isLoginFromApk = false;
        AccountStore.getInstance();
        String loginFrom = AccountStore.getAccountValue(context,
                "login_in_username_from");
        if (loginFrom != null && loginFrom.equalsIgnoreCase("login_in_username_from_apk")) {
            isLoginFromApk = true;
        }
        String username = getUserName(context);
        LenovoLog.debugTagged("LenovoLogin","--setup--getStDataEx--username：" + username);
        if (username != null && !isLoginFromApk) {
            LenovoLog.info("fastonekey",
                            "--NormalSingleUserAuth getStDataEx to StartLoginingGameActivity----username :"
                                    + username + "  bShowLogin:" + isLoginFromApk);
            // The callback is registered before startActivity so the activity can find it when it
            // starts. It is held statically, so a later call replaces it.
            StartLoginingGameActivity.setCallback(callback);
            Intent i = new Intent(context, StartLoginingGameActivity.class);
            i.putExtra("rid", rid);
            i.putExtra("username", username);

            Bundle bundle = new Bundle();
            bundle.putInt("startgametype", 4);
            i.putExtras(bundle);

            context.startActivity(i);

        } else {
            LenovoLog.info("fastonekey", "--NormalSingleUserAuth getStDataEx showLoginRegisterDialog----");
            showLoginRegisterDialog(context, rid, callback, saveBundle);
        }
    }

    /**
     * True exactly when getUserName finds no stored username.
     */
    public static boolean isFirstLogin(Context context) {
        String userName = getUserName(context);
        if (userName == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The listener is handed over through a static setter and rid travels as an Intent extra.
     * extData is accepted but not placed on the Intent.
     */
    private static void showLoginRegisterDialog(Context activity, String rid,
            OnAuthenListener callback, Bundle extData) {
        PsLoginCommonActivity.setCallback(callback);
        Intent intent = new Intent(activity, PsLoginCommonActivity.class);
        intent.putExtra("rid", rid);
        activity.startActivity(intent);
    }

    /**
     * The helper runs in doInBackground and the listener is called from onPostExecute, which
     * AsyncTask runs on the main thread. A USS result is passed through as a failure. Otherwise
     * the returned account is turned into stored account info for authTokenType and "authtoken".
     */
    public static void addAccountByToken(final Context context, final String authTokenType, final String token,
            final OnAuthenListener onAuthenListener) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return NormalSingleUserAuthHelper.addAccountByToken(context, authTokenType, token);
            }

            @Override
            protected final void onPostExecute(String bundleJson) {
                // Expects the helper to return a non-null string at least three characters long,
                // because the prefix is read with substring(0, 3).
                if (bundleJson.substring(0, 3).equalsIgnoreCase("USS")) {
                    onAuthenListener.onFinished(false, bundleJson);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("authAccount", bundleJson);
                AccountStore.getInstance();
                String authAccountJson = AccountStore.getAccountInfo(context, bundleJson, authTokenType, "authtoken");
                onAuthenListener.onFinished(true, authAccountJson);
            }
        };

        task.execute();
    }

    /**
     * Follows the same flow as addAccountByToken, but gets the ticket-granting data from the
     * helper and uses realm as the type when it builds the account info.
     */
    public static void getTgtData(final Context context, final String userName, final String realm,
            final String userId, final String token, final OnAuthenListener onAuthenListener) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected final String doInBackground(Void... params) {
                return NormalSingleUserAuthHelper.getTgtData(context, userName, realm, userId, token);
            }

            @Override
            protected final void onPostExecute(String bundleJson) {
                if (bundleJson.substring(0, 3).equalsIgnoreCase("USS")) {
                    onAuthenListener.onFinished(false, bundleJson);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("authAccount", bundleJson);
                AccountStore.getInstance();
                String authAccountJson = AccountStore.getAccountInfo(context, bundleJson, realm, "authtoken");
                onAuthenListener.onFinished(true, authAccountJson);
            }
        };
        task.execute();
    }

    /**
     * All members are static, and the private constructor stops instances from being created.
     */
    private NormalSingleUserAuth() {}
}
