package com.lenovo.lsf.lenovoid.api;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.pop.api.PopWindowApi;

/**
 *                                Description
 * 
 * <p>
 * Unified external interface of the SDK for the customer application; the
 * calls are delegated to UserAuthManager.
 * 
 * <p>
 */
public class LenovoIDApi {

    /* name of application log */
    public static final String TAG = "gamesdk-lenovo";

    /**
     * SDK release label that is exposed to callers as a public constant.
     */
    public static final String PUBLISH_VERSION_NAME = "V2.8.2";

    /**
     * Key for the stored user name.
     */
    public static final String PRE_USERNAME = "username";

    /**
     * Key for the stored auth token.
     */
    public static final String PRE_AUTHTOKEN = "authToken";

    // one key login
    public static final String PRE_AUTO_ONEKEY_LOGIN = "auto_onekey_login";

    // one key login timeout
    public static final String PRE_AUTO_ONEKEY_LOGIN_TIME_OUT = "auto_onekey_login_time_out";

    // one key login no ui
    public static final String PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND_SSO = "auto_onekey_login_no_ui_sso";

    // normal login
    public static final String PRE_AUTO_TRY_NORMAL_LOGIN = "auto_try_normal_login";

    /**
     * Initializes the SDK.
     * 
     * @param context
     *            The application execution context
     * @param sdkversion
     *            The SDK version
     * @param initListener
     *            Notified when the initialization has finished
     */
    public static void init(Context context, String sdkversion, OnInitFinishListener initListener) {
        // All state lives in the UserAuthManager singleton, so init has to run before the other
        // calls here can use it.
        UserAuthManager.getInstance().init(context, sdkversion, initListener);
    }

    /**
     * Returns the AppID of the application.
     * 
     * @param context
     *            The application execution context
     * @return The application ID
     */
    public static String getAppID(Context context) {
        return AppUtils.getAppId(context);
    }

    /**
     * Returns whether the user is logged in through the APK.
     * 
     * @return True - is logged in
     * @return False - not logged in
     */
    public static boolean isApkLogged() {
        return UserAuthManager.getInstance().isApkLogged();
    }

    /**
     * Returns the login status
     * 
     * @param context
     *            The application execution context
     * @return The login status
     */
    public static LOGIN_STATUS getStatus(Context context) {
        return UserAuthManager.getInstance().getStatus(context);
    }

    /**
     * Returns that the user has signed in to Lenovo ID of the user name
     * 
     * @param context
     *            The application execution context
     * @return The Lenovo ID user name
     */
    public static String getUserName(Context context) {
        return UserAuthManager.getInstance().getUserName(context);
    }

    /**
     * Returns that the user has signed in to Lenovo ID of the userid
     * 
     * @param context
     *            The application execution context
     * @param accountName
     *            The account name
     * @param akey
     *            The key passed on to the lookup
     * @return An AccountInfo holding the user id
     */
    public static AccountInfo getUserId(Context context, String accountName, String akey) {
        // A new AccountInfo is always returned, even if the lookup gives no id. Callers must check
        // getUserId() on it rather than the returned object.
        AccountInfo accountInfo = new AccountInfo();
        String accountId = UserAuthManager.getInstance().getUserId(context, accountName, akey);
        accountInfo.setUserId(accountId);
        return accountInfo;
    }

    /**
     * Returns the ST
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     * @return The ST
     */
    public static String getStData(Context context, String realm) {
        // This synchronous form always passes isFirstLogin as false, with no listener and no
        // extras, and returns the ST directly.
        return UserAuthManager.getInstance().getStData(context, realm, false, null,
                null);
    }

    /**
     * Returns the ST
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     * @param isFirstLogin
     *            Passed on to the ST request
     * @return The ST
     */
    public static String getStData(Context context, String realm, boolean isFirstLogin) {
        // Same as the two-argument form, but the caller chooses the first-login flag.
        return UserAuthManager.getInstance().getStData(context, realm, isFirstLogin, null,
                null);
    }

    /**
     * Requests the ST
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     * @param resultListener
     *            The callback function
     */
    public static void getStData(Context context, String realm, OnAuthenListener resultListener) {
        // With a listener, nothing is returned here. The result only arrives through
        // resultListener.
        UserAuthManager.getInstance().getStData(context, realm, false, resultListener, null);
    }

    /**
     * Requests the ST
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     * @param resultListener
     *            The callback function
     * @param isFirstLogin
     *            Passed on to the ST request
     */
    public static void getStData(Context context, String realm, OnAuthenListener resultListener,
            boolean isFirstLogin) {
        UserAuthManager.getInstance().getStData(context, realm, isFirstLogin,
                 resultListener, null);
    }

    /**
     * Requests the ST
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     * @param resultListener
     *            The callback function
     * @param isStLogin
     *            Passed on to the ST request
     * @param extras
     *            Extra parameters
     */
    public static void getStData(Context context, String realm, OnAuthenListener resultListener,
            boolean isStLogin, Bundle extras) {
        // This is the only getStData overload that forwards caller extras. All the others pass
        // null.
        UserAuthManager.getInstance().getStData(context, realm, isStLogin, resultListener, extras);
    }

    /**
     * Requests the ST by quick login
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     * @param resultListener
     *            The callback function
     * @param isStLogin
     *            Passed on to the ST request
     * @param extras
     *            Extra parameters
     */
    public static void getStDataByQuickLogin(Context context, String realm,
            OnAuthenListener resultListener, boolean isStLogin, Bundle extras) {
        // Takes the quick-login path in UserAuthManager instead of getStData, with the same
        // argument order.
        UserAuthManager.getInstance().getStDataByQuickLogin(context, realm, isStLogin,
                resultListener, extras);
    }

    /**
     * Get the error code information
     * 
     * @param context
     *            The context of the application
     * @return The error code
     */
    public static String getLastError(Context context) {
        // Reports the outcome of the most recent failing call, so read it right after the call it
        // belongs to.
        return UserAuthManager.getInstance().getLastError(context);
    }

    /**
     * Get the error string
     * 
     * @param context
     *            The context of the application
     * @return The error information string
     */
    public static String getLastErrorString(Context context) {
        return UserAuthManager.getInstance().getLastErrorString(context);
    }

    /**
     * Shows the account page
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     * @param l
     *            The callback function
     */
    public static void showAccountPage(Context context, String realm, final OnAuthenListener l) {
        UserAuthManager.getInstance().showAccountPage(context, realm, l);
    }

    /**
     * Shows the account page
     * 
     * @param context
     *            The application execution context
     * @param realm
     *            CAAS ST
     */
    public static void showAccountPage(Context context, String realm) {
        // No listener is given here, so the caller gets no callback from the account page.
        UserAuthManager.getInstance().showAccountPage(context, realm, null);
    }

    /**
     * Sets the logout listener
     * 
     * @param listener
     *            The callback function
     */
    public static void setLogoutFinishListener(OnLogoutFinishListener listener) {
        UserAuthManager.getInstance().setLogoutFinishListener(listener);
    }

    /**
     * Releases the SDK state.
     */
    public static void unInit(Context context) {
        // Clears SDK state through UserAuthManager.clean. Call init again before further use.
        UserAuthManager.getInstance().clean(context);
    }

    /**
     * Quits through the pop window
     * 
     * @param context
     *            The application execution context
     * @param quitListener
     *            The callback function
     */
    public static void quit(Context context, OnAuthenListener quitListener) {
        // Quitting goes through PopWindowApi rather than UserAuthManager. The flag is always true.
        PopWindowApi.quit(context, quitListener, true);
    }

    /**
     * Returns the TGT
     * 
     * @param context
     *            The application execution context
     * @return TGT
     */
    public static String getTgtData(Context context) {
        return UserAuthManager.getInstance().getTgtData(context);
    }

    /**
     * Checks the real-name authentication of the account.
     * 
     * @param context
     *            The context of the application
     * @param accountToken
     *            Account token
     * @param l
     *            Verify the results of the callback
     */
    public static void doCheckRealAuth(Context context, String accountToken, OnAuthVerifyListener l) {
        // The third argument is always 1 for checks started through this entry point.
        UserAuthManager.getInstance().checkRealAuthBySDK(context, accountToken, 1, l);
    }
}
