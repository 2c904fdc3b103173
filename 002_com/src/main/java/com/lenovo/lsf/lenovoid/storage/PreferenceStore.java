/*
 * SharedPreferences helpers that open a named private file (mode 0) on each call. userdata and
 * userid hold values keyed packageName#valueName, with #accountName appended when the account has
 * a name. StNameCache records those key names, and ldsCache is a flat key-value cache. Every
 * method catches exceptions, prints them and reports failure as false or null instead of throwing.
 */
package com.lenovo.lsf.lenovoid.storage;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

/**
 * 缓存存储工具方法类.
 */
public final class PreferenceStore {

    /**
     * Uses commit, so the result says whether the write was stored. For example, package p, name
     * Userid and account bob give the key p#Userid#bob, while a null account gives p#Userid.
     */
    public static boolean saveUserData(Context context, String packageName, String valueName, String value, Account account)
    {

        try
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("userdata", 0).edit();
            if ((account != null) && (account.name != null)) {
                editor.putString(packageName + "#" + valueName + "#" + account.name, value);
            } else {
                editor.putString(packageName + "#" + valueName, value);
            }
            return editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same key scheme as saveUserData but a separate userid file, so getUserData never
     * sees these values.
     */
    public static boolean saveUserId(Context context, String packageName, String valueName, String value, Account account)
    {

        try
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("userid", 0).edit();
            if ((account != null) && (account.name != null)) {
                editor.putString(packageName + "#" + valueName + "#" + account.name, value);
            } else {
                editor.putString(packageName + "#" + valueName, value);
            }
            return editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores packageName#valueName as both key and value, only for names containing st. Other
     * names write nothing but still return true, and the commit result is ignored.
     */
    public static boolean cacheStName(Context context, String packageName, String valueName)
    {
        String stName;
        try
        {
            if (valueName.indexOf("st") >= 0)
            {
                SharedPreferences.Editor editor = context.getSharedPreferences("StNameCache", 0).edit();
                stName = packageName + "#" + valueName;
                editor.putString(stName, stName);
                editor.commit();
            }
            return true;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Needs the same packageName, valueName and account as the save to build the same key. A
     * missing key gives null, and a non-string value under the key throws inside the try and also
     * gives null.
     */
    public static String getUserData(Context context, String packageName, String valueName, Account account)
    {
        try
        {
            SharedPreferences preferences = context.getSharedPreferences("userdata", 0);
            String key;
            if ((account != null) && (account.name != null)) {
                key = packageName + "#" + valueName + "#" + account.name;
            } else {
                key = packageName + "#" + valueName;
            }
            if (!preferences.contains(key)) {
                return null;
            }

            return preferences.getString(key, null);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    public static String getLdsValue(Context context, String key)
    {
        try
        {
            SharedPreferences preferences = context.getSharedPreferences("ldsCache", 0);
            if (!preferences.contains(key)) {
                return null;
            }

            return preferences.getString(key, null);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }


    public static boolean putLdsValue(Context context, String key, String value)
    {
        try
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("ldsCache", 0).edit();
            editor.putString(key, value);
            return editor.commit();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every key present when the map was read and commits once. An empty cache returns
     * true without committing.
     */
    public static boolean clearLdsCache(Context context)
    {
        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ldsCache", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Map all = sharedPreferences.getAll();
            if ((all == null) || (all.isEmpty())) {
                return true;
            }
            Iterator iterator = all.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                editor.remove(entry.getKey().toString());
            }
            return editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when no time was ever saved.
     */
    public static String getLastVisitTime(Context context)
    {
        try
        {
            return context.getSharedPreferences("userdata", 0).getString("lasttimevisit", null);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

}
