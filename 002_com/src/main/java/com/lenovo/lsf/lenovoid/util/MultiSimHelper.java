/*
 * Looks up a multi-SIM helper object once through ReflectUtil and reuses it for later reflective
 * calls that take an int argument. When the system class or its factory method is absent, the
 * stored object is null and every call returns null.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

/**
 * MultiSimHelper
 * 通过反射访问 android.provider.MultiSIMUtils
 */
public final class MultiSimHelper {

    private static MultiSimHelper instance = null;

    private Object multiSimUtils;

    private MultiSimHelper(final Context context) {
        // ReflectUtil returns null instead of throwing when the class or method is missing, which
        // leaves multiSimUtils null.
        multiSimUtils = ReflectUtil
                .invokeStatic("android.provider.MultiSIMUtils",
                        "getDefault",
                        new Class<?>[] {
                                Context.class
                        },
                        context);
    }

    public static synchronized MultiSimHelper getInstance(
            final Context context) {

        // The first caller's context is the one used to build the helper; later contexts are
        // ignored.
        if (instance == null) {
            instance = new MultiSimHelper(context);
        }
        return instance;
    }

    final Object callIntMethod(final String method) {
        Object ret = null;
        if (multiSimUtils != null) {
            try {
                // The int argument is fixed at 0, and any failure yields a null result.
                ret = ReflectUtil
                        .invokeInstance(multiSimUtils,
                                method,
                                new Class<?>[] {
                                    int.class
                                },
                                0);
            }catch(Exception ex) {
                
            }
        }
        return ret;
    }
}
