package com.lenovo.lps.reaper.sdk.sdac;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.lang.reflect.Method;

/**
 * Reflection helpers that return null instead of throwing when the class, method or call fails.
 */
public final class ReflectUtils {

    /**
     * 
     * invokeStaticMethod <功能描述> 反射
     * 
     * @param className
     * @param methodName
     * @param parameterTypes
     * @param params
     * @return
     * 
     */
    public static Object invokeStaticMethod(String className, String methodName,
        Class[] parameterTypes, Object... params) {
        try {
            Class<?> clazz = Class.forName(className);

            // The name check runs first so an absent method returns null quietly rather than
            // logging a NoSuchMethodException.
            if (!hasDeclaredMethod(clazz, methodName)) {
                return null;
            }

            // The receiver is ignored for static methods; passing the Class object is harmless.
            return clazz.getMethod(methodName, parameterTypes).invoke(clazz, params);

        } catch (Exception e) {
            Logger2.e("ReflectUtils", e.getMessage());
        }
        return null;
    }

    /**
     * 
     * invokeInstanceMethod <功能描述> 反射
     * 
     * @param instance
     * @param methodName
     * @param parameterTypes
     * @param params
     * @return
     * 
     */
    public static Object invokeInstanceMethod(Object instance, String methodName,
        Class[] parameterTypes, Object... params) {
        try {
            // The check looks at methods declared on the runtime class itself and at public
            // methods it inherits, so names that getMethod could find are not rejected here.
            if (!hasDeclaredMethod(instance.getClass(), methodName)
                && !hasPublicMethod(instance.getClass(), methodName)) {
                return null;
            }
            // getMethod finds public methods only, inherited ones included, matched on exact
            // parameter types.
            return instance.getClass().getMethod(methodName, parameterTypes)
                .invoke(instance, params);
        } catch (Exception e) {
            Logger2.e("ReflectUtils", e.getMessage());
        }

        return null;
    }

    public static Object invokeNoArgMethod(Object instance, String methodName) {
        try {
            if (!hasDeclaredMethod(instance.getClass(), methodName)
                && !hasPublicMethod(instance.getClass(), methodName)) {
                return null;
            }
            return instance.getClass().getMethod(methodName).invoke(instance);
        } catch (Exception e) {
            Logger2.e("ReflectUtils", e.getMessage());
        }

        return null;
    }

    /**
     * 
     * hasDeclaredMethod <功能描述> 检查方法是否存在
     * 
     * @param type
     * @param methodName
     * @return
     * 
     */
    public static boolean hasDeclaredMethod(Class<?> type, String methodName) {
        // Matches by name only; overloads with other parameter types still count as present.
        try {
            for (Method m : type.getDeclaredMethods())
                if (methodName.equals(m.getName()))
                    return true;
        } catch (Exception ex) {
            Logger2.e("ReflectUtils", ex.getMessage());
        }
        return false;
    }

    private static boolean hasPublicMethod(Class<?> type, String methodName) {
        try {
            for (Method m : type.getMethods())
                if (methodName.equals(m.getName()))
                    return true;
        } catch (Exception ex) {
            Logger2.e("ReflectUtils", ex.getMessage());
        }
        return false;
    }
}
