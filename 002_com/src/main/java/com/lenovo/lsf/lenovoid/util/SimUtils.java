/*
 * Reads a SIM subscriber id for a slot index by trying telephony methods in turn until one returns
 * a non-empty string. The first attempt is getSubscriberId(int), then getSubscriberIdGemini(int),
 * then getSubscriberId(long), and finally the plain no-argument getSubscriberId. Each reflective
 * attempt first checks that TelephonyManager declares a method of that name and then looks up the
 * exact signature on the manager's runtime class. Every failure is swallowed, so the result can be
 * null or empty.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 与sim相关的工具类
 */
public final class SimUtils {
    public static String getSubscriberId(final Context context, final int index) {
        String subscriberId = null;

        TelephonyManager manager = null;
        manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            subscriberId = (String) invokeSubscriberMethod(manager,
                    "getSubscriberId", index);
        } catch (Exception e) {
            
        }
        if (subscriberId == null || subscriberId.length() == 0) {
            try {
                subscriberId = (String) invokeSubscriberMethod(manager,
                        "getSubscriberIdGemini",
                        index);
            } catch (Exception e) {
                
            }
        }
        if (subscriberId == null || subscriberId.length() == 0) {
            try {
                subscriberId = (String) invokeSubscriberMethodLong(manager,
                        "getSubscriberId", (long) index);
            } catch (Exception e) {
                
            }
        }
        if (subscriberId == null || subscriberId.length() == 0) {
            try {
                // Final fallback ignores the index and returns the default subscription's id.
                subscriberId = manager.getSubscriberId();
            } catch (Exception e) {
                
            }
        }

        return subscriberId;
    }

    private static Object invokeSubscriberMethod(
            final TelephonyManager receiver, final String method,
            final int index) {

        try {
            Class<?> classObject = TelephonyManager.class;
            // The name check uses TelephonyManager itself, while getMethod below searches the
            // runtime subclass for an exact int signature; either step failing gives null.
            if (!hasMethod(classObject, method)) {
                return null;
            }
            Method m = receiver.getClass().getMethod(method,
                    new Class[] {
                        int.class
                    });
            Object result = m.invoke(receiver, new Object[] {
                index
            });
            return result;
        } catch (Exception e) {
            
        }
        return null;
    }

    private static Object invokeSubscriberMethodLong(
            final TelephonyManager receiver, final String method,
            final long index) {

        try {
            Class<?> classObject = TelephonyManager.class;
            if (!hasMethod(classObject, method)) {
                return null;
            }
            // Same lookup as invokeSubscriberMethod but with a long parameter, for platforms whose
            // per-slot method takes a long.
            Method m = receiver.getClass().getMethod(method,
                    new Class[] {
                        long.class
                    });
            Object result = m.invoke(receiver, new Object[] {
                index
            });
            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private static boolean hasMethod(final Class<?> classObject,
            final String method) {
        try {
            // Only methods declared directly on the class are searched, matched by name regardless
            // of parameters.
            Method methods[] = classObject.getDeclaredMethods();
            for (Method tempMethod : methods) {
                if (method.equals(tempMethod.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            
        }
        return false;
    }
}
