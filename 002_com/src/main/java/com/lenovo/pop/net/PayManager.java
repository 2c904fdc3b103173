package com.lenovo.pop.net;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * Callback of an HttpRequest, called on the main thread. The reply is read into T by the keys
 * that the fields' JsonField annotations name; T = String keeps the text.
 */
public class PayManager<T> {
	private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field f) {
			JsonField field = f.getAnnotation(JsonField.class);
			return field == null ? f.getName() : field.name();
		}
	}).create();

	private final Class<T> type;

	public PayManager(Class<T> type) {
		this.type = type;
	}

	final Object parse(String body) {
		if (type == String.class) {
			return body;
		}
		try {
			return GSON.fromJson(body, type);
		} catch (Exception e) {
			return null;
		}
	}

	/** A 2xx reply. */
	public void onSuccess(Response response) {
	}

	/** No reply, or another status. */
	public void onError(Response response) {
	}
}
