/*
 * Provides shared AccountManager helpers for the Lenovo account type: finding the device account,
 * reading and writing its user data, dropping a cached ticket, fetching user info from the server,
 * and judging whether a cached ticket is still fresh. getAccount takes the first account of the
 * type, so other accounts are reached only through getAccountByName. User info fetched by token is
 * saved in AccountStore under that token, which is where SSOSingleUserAuth.getUserId looks before
 * it calls the server.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.io.IOException;

public class UserAuthHelper {

    private static final String TAG = "UserAuthHelper";

    private UserAuthHelper() {
    }


    /**
     * Looks up the realm's current ticket without posting a notification, then removes it from
     * AccountManager's cache so the next getAuthToken for the realm goes to the authenticator.
     * Nothing changes when there is no account, or when the lookup fails or yields null. This
     * blocks, so it must run off the main thread.
     */
    public static void invalidateAuthToken(Context context, String realID) {

        AccountManager accountManager = AccountManager.get(context);
        Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
        if (account != null) {
            try {
                String tokenStr = accountManager.blockingGetAuthToken(account, realID, false);
                if (tokenStr != null) {
                    accountManager.invalidateAuthToken("com.lenovo.lsf.account", tokenStr);
                }
            } catch (OperationCanceledException e) {
                // ignored
            } catch (AuthenticatorException e) {
                // ignored
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Makes no server call unless both token and type are non-null. The user id from the result is
     * saved with saveData and the location with saveValue, both keyed by the token.
     */
    public static UserInfo getUserInfoByToken(Context context, String st,
                                              String showAccountPageStr) {

        if ((st == null) || (showAccountPageStr == null)) {
            LenovoLog.info(TAG, "authToken::" + (st == null ? "null" : "***") + "::authTokenType::" + showAccountPageStr);
            return null;
        }

        UserInfo userInfo = LenovoIdServerApi.getUserInfoByToken(context, st, showAccountPageStr);

        if (userInfo != null) {
            String userId = userInfo.getUserId();
            if (userId != null) {
                AccountStore.getInstance().saveData(context, st, userId);
            }

            String location = userInfo.getLocation();
            if (location != null) {
                AccountStore.getInstance().saveValue(context, st, location);
            }
        }
        return userInfo;
    }

    /**
     * Reads only from AccountStore, by account name under the Userid key; AccountManager is not
     * consulted.
     */
    public static String getUserId(Context context, String accountName) {
        String userId = AccountStore.getInstance().getUserIdByName(context,
                "Userid", accountName);
        return userId;
    }

    /**
     * Returns the first account of the given type, or null when there is none.
     */
    public static Account getAccount(Context context, String accountType) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        return (accounts != null) && (accounts.length > 0) ? accounts[0] : null;
    }

    public static Account getAccountByName(Context context, String name) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.lenovo.lsf.account");
       
        LenovoLog.debugTagged("RK_PUSHSDK", "HHHHHHHHHHH getLastAccount: accounts.length ==" + accounts.length);
        
        // The name must match exactly, including case; null is returned when no account of the
        // type has that name.
        for (Account account : accounts) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }
    
    
    /**
     * Returns true under the same condition in which getAccount finds an account of this type.
     */
    public static boolean isAccountLogged(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.lenovo.lsf.account");
        return (accounts != null) && (accounts.length > 0) ? true : false;
    }

    /**
     * Stores a String value in the account's user data.
     *
     * @param context
     * @param dataKey
     * @param data
     * @return true on success
     */
    public static boolean setUserData(Context context, String dataKey, String data, Account account) {
        // Any exception is printed and reported as false.
        try {
            AccountManager accountManager = AccountManager.get(context);
            accountManager.setUserData(account, dataKey, data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a String value from the account's user data; uses the current
     * account when none is given.
     *
     * @param context
     * @param dataKey
     * @return the value, or null on failure
     */
    public static String getUserData(Context context, String dataKey, Account account) {
        String localDate = null;
        try {
            // A null account falls back to the first device account; any exception, for example
            // when neither exists, is swallowed and null is returned.
            if(account == null)
                account = getAccount(context, "com.lenovo.lsf.account");
            AccountManager accountManager = AccountManager.get(context);
            localDate = accountManager.getUserData(account, dataKey);
        } catch (Exception e) {
            // ignored, returns null
        }
        return localDate;
    }

    /**
     * Treats a cached ticket as fresh only when the ticket, its issue time and its ttl are all
     * present and the current time in seconds is before issue time plus ttl minus 3600. For
     * example, an issue time of 1000 with a ttl of 7200 gives an end of 4600, so the ticket is
     * valid at 4599 and expired at 4600. A non-numeric time or ttl makes Long.valueOf throw to the
     * caller.
     */
    static boolean isTokenValid(String cahce, String soldttl, String soldTime) {
        if (cahce != null) {
            LenovoLog.info(TAG, "getStData(): cache soldtime == " + soldTime);
            LenovoLog.info(TAG, "getStData(): cache soldttl == " + soldttl);

            if ((soldTime == null) || (soldttl == null)) {
                return false;
            }
            // the cached token is treated as expired one hour before its ttl ends
            long validEndTimeInSecond = Long.valueOf(soldTime).longValue() + Long.valueOf(soldttl).longValue() - 3600L;

            Time time = new Time();
            time.setToNow();
            // Time.toMillis gives epoch milliseconds, so the cached time is compared as epoch
            // seconds.
            long currentTimeInSecond = time.toMillis(false) / 1000L;
            if (currentTimeInSecond < validEndTimeInSecond) {
                LenovoLog.info(TAG, "getStData(): cache stdata is valid");
                return true;
            }
        }
        return false;
    }

}
