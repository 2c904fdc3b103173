/*
 * Turns reply text into beans with a Gson whose naming rule reads JsonField.
 */
package com.lenovo.pop.http;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lenovo.pop.net.JsonField;

import java.lang.reflect.Field;

/**
 * Binds JSON text to a bean whose fields name their keys with the JsonField annotation.
 */
public final class JsonParser {
	private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field f) {
			JsonField field = f.getAnnotation(JsonField.class);
			// An unannotated field keeps its Java name as the key.
			return field != null ? field.name() : f.getName();
		}
	}).create();

	/**
	 * Returns null when the text is not JSON of that shape.
	 */
	public static <T> T parse(Class<T> type, String json) {
		try {
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
