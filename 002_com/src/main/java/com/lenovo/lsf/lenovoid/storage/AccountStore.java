/*
 * Static facade over account and cache storage: most methods forward to AccountStorage or
 * PreferenceStore. getAccountNames and getUserIdByName read AccountManager-backed data only when
 * SdkUtils.isLsfPackage is true, and otherwise use AccountStorage. getUserIdByName shows the usual
 * lookup order: the account-backed value first, then AccountStorage when that is empty.
 * getAllAccountNames merges the stored login history with usable account names found on the
 * device. The user-data helpers at the end choose between UserAuthHelper and SharedPreferences by
 * package name.
 */
package com.lenovo.lsf.lenovoid.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.util.InputChecker;
import com.lenovo.lsf.lenovoid.util.SdkUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账户与缓存数据存储工具类
 */
public final class AccountStore {

    private static AccountStore instance = null;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls get the
     * same object. Every other method is static and does not need it.
     */
    public synchronized static AccountStore getInstance(){
        if (instance == null){
            instance = new AccountStore();
        }
        return instance;
    }

    private AccountStore(){}

    public static void saveData(Context context, String key, String user)
    {
        AccountStorage.saveUserId(context, key, user);
    }

    public static String getData(Context context, String key)
    {
        return AccountStorage.getUserId(context, key);
    }

    public static void saveValue(Context context, String key, String st)
    {
        AccountStorage.saveLocation(context, key, st);
    }

    public static boolean removeData(Context context, String str)
    {
        return AccountStorage.addAccount(context, str);
    }

    public static void clearData(Context context, String str)
    {
        AccountStorage.removeAccount(context, str);
    }

    public static boolean saveAccountInfo(Context context, String columname, String userid, String instanceValue, String Paytoken, String sso)
    {
        return AccountStorage.setAuthToken(context, columname, userid, instanceValue, Paytoken, sso);
    }

    public static String getAccountInfo(Context context, String packageName, String account, String sso)
    {
        return AccountStorage.getAuthTokenByColumName(context, packageName, account, sso);
    }

    public static String getCachedAccountInfo(Context context, String userid, String packageName, String account)
    {
        return AccountStorage.getSsoAuthTokenByColumName(context, userid, packageName, account);
    }

    public static void clearCache(Context context, String paytoken)
    {
        AccountStorage.deleteAuthToken(context, paytoken);
    }

    /**
     * In the isLsfPackage case, returns the names of system accounts of type
     * com.lenovo.lsf.account, or null rather than an empty array when there are none. Otherwise
     * returns AccountStorage's list unchanged.
     */
    public static String[] getAccountNames(Context context)
    {
        if (SdkUtils.isLsfPackage(context)) {
            Account[] lenovoAccounts = AccountManager.get(context).getAccountsByType("com.lenovo.lsf.account");
            if ((lenovoAccounts != null) && (lenovoAccounts.length > 0)) {
                String[] names = new String[lenovoAccounts.length];
                int index = 0;
                for (Account account : lenovoAccounts) {
                    names[index++] = account.name;
                }
                return names;
            }
            return null;
        }
        return AccountStorage.getAccounts(context);
    }

    public static void saveAccountExtra(Context context, String account, String packageName, String extra)
    {
        AccountStorage.setUserData(context, account, packageName, extra);
    }

    /**
     * In the isLsfPackage case, finds the system account by name and reads LenovoUser#<account>
     * from it. A null or empty result, including the null from an exception inside
     * getUserDataInternal, falls back to AccountStorage.getUserData with the same arguments.
     */
    public static String getUserIdByName(Context context, String account, String name)
    {
        Account lenovoAccount = null;
        if (SdkUtils.isLsfPackage(context))
        {
            lenovoAccount = UserAuthHelper.getAccountByName(context, name);
            String uid = getUserDataInternal(context, "LenovoUser", account, lenovoAccount);
            if (TextUtils.isEmpty(uid)) {
                return AccountStorage.getUserData(context, account, name);
            }
            return uid;
        }
        return AccountStorage.getUserData(context, account, name);
    }

    public static void saveAccountUserData(Context context, String packageName, String extra)
    {
        AccountStorage.saveCommonData(context, packageName, extra);
    }

    public static String getAccountValue(Context context, String extra)
    {
        return AccountStorage.getCommonData(context, extra);
    }

    public static String getLdsValue(Context context, String key)
    {
        return PreferenceStore.getLdsValue(context, key);
    }

    public static boolean clearLdsCache(Context context)
    {
        return PreferenceStore.clearLdsCache(context);
    }

    public static String getLastVisitTime(Context context)
    {
        return PreferenceStore.getLastVisitTime(context);
    }

    public static boolean putLdsValue(Context context, String key, String packageName)
    {
        return PreferenceStore.putLdsValue(context, key, packageName);
    }

    public static void saveLastAccount(Context context, String account)
    {
        // A null context or empty account is ignored, so no blank entry enters the history.
        if ((context == null) || (TextUtils.isEmpty(account))) {
            return;
        }
        AccountStorage.addHistory(context, account);
    }

    /**
     * Returns null only for a null context. The stored history comes first, followed by device
     * account names, in AccountManager order, that pass the checks in the loop.
     */
    public static String[] getAllAccountNames(Context context)
    {
        if (context == null) {
            return null;
        }
        List historyList = AccountStorage.getHistory(context);
        Account[] accounts = AccountManager.get(context).getAccounts();
        if (accounts != null)
        {
            // With no device accounts, the history is returned as is.
            if (accounts.length <= 0) {
                return (String[]) historyList.toArray(new String[historyList.size()]);
            }
            Account[] accounts2 = accounts;
            int length = accounts.length;
            for (int i = 0; i < length; i++) {
                Account account = accounts2[i];
                // Accounts of the SDK's own type are always left out of this merged list.
                if (!"com.lenovo.lsf.account".equals(account.type))
                {
                    String registerAccount = account.name;
                    if (!TextUtils.isEmpty(registerAccount))
                    {
                        // Keeps each name once. The comparison is exact, so the same name in a
                        // different letter case is added again.
                        if (historyList.contains(registerAccount)) {
                            continue;
                        }
                        Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                        Matcher emailMatcher = emailPattern.matcher(registerAccount);
                        if (emailMatcher.matches())
                        {
                            historyList.add(registerAccount);
                        }
                        else
                        {
                            if (InputChecker.isValidAccount(registerAccount))
                            {
                                historyList.add(registerAccount);
                            }
                        }
                    }
                }
            }
        }
        return (String[]) historyList.toArray(new String[historyList.size()]);
    }

    /**
     * Writes to the userdata file under lasttimevisit, the key PreferenceStore.getLastVisitTime
     * reads. Failures are printed and ignored, so callers cannot tell whether the value was saved.
     */
    public static void saveLastVisitTime(Context context, String time)
    {
        try
        {
            SharedPreferences preferences = context.getSharedPreferences("userdata", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lasttimevisit", time);
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getCachedValue(Context context, String packageName)
    {
        return AccountStorage.getCommonDataLike(context, packageName);
    }

    /**
     * For LenovoUser, reads LenovoUser#<valueName> from the account through UserAuthHelper. Other
     * packages read the userdata file with the account's name as the value name, giving the key
     * pkg#name#name. Any exception gives null.
     */
    private static String getUserDataInternal(Context context, String packageName, String valueName, Account account)
    {
        try
        {
            if ("LenovoUser".equals(packageName))
            {
                // indexOf finds st anywhere in the name, so a name like last also takes the split
                // path. A stored abc#123 comes back as abc.
                if (valueName.indexOf("st") < 0) {
                    return UserAuthHelper.getUserData(context, packageName + "#" + valueName, account);
                }

                String st = UserAuthHelper.getUserData(context, packageName + "#" + valueName, account);
                if (st != null)
                {
                    String[] stArray = st.split("#");
                    return stArray[0];
                }
                return UserAuthHelper.getUserData(context, packageName + "#" + valueName, account);
            }
            String accountName;
            if (account != null) {
                accountName = account.name;
            } else {
                accountName = null;
            }
            return PreferenceStore.getUserData(context, packageName, accountName, account);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For LenovoUser, always writes to the account first. Names containing st are then recorded in
     * StNameCache and that result is returned. The exact name Userid is also copied into the
     * userid file. Other packages are saved to userdata. Exceptions give false.
     */
    public static boolean saveUserDataInternal(Context context, String packageName, String valueName, String value, Account account)
    {

        try
        {
            if ("LenovoUser".equals(packageName))
            {
                UserAuthHelper.setUserData(context, packageName + "#" + valueName, value, account);
                if (valueName.indexOf("st") >= 0)
                {
                    return PreferenceStore.cacheStName(context, packageName, valueName);
                }
                if ("Userid".equals(valueName)) {
                    return PreferenceStore.saveUserId(context, packageName, valueName, value, account);
                }
                return true;
            }
            else
            {
                return PreferenceStore.saveUserData(context, packageName, valueName, value, account);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
