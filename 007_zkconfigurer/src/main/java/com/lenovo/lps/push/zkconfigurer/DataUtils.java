package com.lenovo.lps.push.zkconfigurer;

import java.lang.reflect.Field;

import com.google.gson.Gson;

class DataUtils {
	private static final Gson gson = new Gson();

	/**
	 * Converts a stored value string to the given type: strings as they are, anything else
	 * (numbers, booleans, objects) from JSON as DataManager writes it.
	 */
	static Object toTargetType(Class<?> targetType, String valueStr) {
		if (valueStr == null || targetType == String.class) {
			return valueStr;
		}
		return gson.fromJson(valueStr, targetType);
	}

	/**
	 * Sets the named field of the target to the value of data, converted to the field's type.
	 */
	static void setVlaue(Object targetObject, String fieldName, Data data) throws Exception {
		Field field = targetObject.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(targetObject, toTargetType(field.getType(), data.getValue()));
	}
}
