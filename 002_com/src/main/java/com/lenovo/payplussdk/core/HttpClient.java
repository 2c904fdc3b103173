/*
 * Entry point for platform requests: init prepares the background pools, post starts a
 * RequestBuilder, and GSON binds replies to beans using FieldName keys.
 */
package com.lenovo.payplussdk.core;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lenovo.payplussdk.util.FieldName;
import com.lenovo.pop.http.AsyncTaskRunner;

import java.lang.reflect.Field;

/**
 * Posts form-encoded requests to the payment platform through the SDKs' HTTP client (pop.http),
 * which hands the replies to the main thread. The platform's base URL is the system property
 * "lenovo.pay.platform".
 */
public final class HttpClient {
	/**
	 * Each bean field is bound from the key its FieldName gives, or from its Java name when it has
	 * none; a field annotated FieldName("pay_fee") reads "pay_fee".
	 */
	static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field f) {
			FieldName name = f.getAnnotation(FieldName.class);
			return name != null ? name.value() : f.getName();
		}
	}).create();

	public static void init() {
		AsyncTaskRunner.init();
	}

	/**
	 * Base URL of the platform's API, ending in "/".
	 */
	public static String server() {
		// The property is read on every call, so setting it changes the base of the next request.
		return System.getProperty("lenovo.pay.platform", "https://pay.vendor.example/api/");
	}

	public static RequestBuilder post(String url) {
		return new RequestBuilder(url);
	}
}
