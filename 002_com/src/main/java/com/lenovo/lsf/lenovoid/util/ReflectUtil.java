/*
 * Invokes methods by name through reflection and reports every failure as a null result. hasMethod
 * gates both invoke methods. It matches only by name among a class's own declared methods, while
 * getMethod then needs an exact public signature, which may also be inherited.
 */
package com.lenovo.lsf.lenovoid.util;

import java.lang.reflect.Method;

public final class ReflectUtil {

	public static Object invokeStatic(String targetClass, String methodName,
			Class<?>[] argsType, Object... args) {
		Object result = null;

		try {
			Class<?> classObject = Class.forName(targetClass);
			// A method that is public only through a superclass fails this name check, so the call
			// returns null before getMethod is tried.
			if (!hasMethod(classObject, methodName)) {
				return null;
			}

			Method method = classObject.getMethod(methodName, argsType);
			// For a static method the receiver argument is ignored, so passing the Class object is
			// harmless.
			result = method.invoke(classObject, args);

			return result;
		} catch (Exception e) {
		}

		// A null result is ambiguous: it covers a missing class or method, an exception, and a
		// method that returns null or is void.
		return null;
	}

	public static Object invokeInstance(Object instance, String methodName,
			Class<?>[] argsType, Object... args) {
		Object result = null;

		try {
			Class<?> classObject = instance.getClass();
			if (!hasMethod(classObject, methodName)) {
				return null;
			}
			Method method = classObject.getMethod(methodName, argsType);
			result = method.invoke(instance, args);

			return result;
		} catch (Exception e) {
		}

		return null;
	}

	public static boolean hasMethod(Class<?> classObject, String methodName) {

		try {
			Method methods[] = classObject.getDeclaredMethods();

			for (Method method : methods) {
				if (methodName.equals(method.getName())) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
		}

		return false;
	}
}
