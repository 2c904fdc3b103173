package com.lenovo.payplussdk.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lenovo.payplussdk.util.FieldName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form-encoded requests to the payment platform on a worker thread and hands the replies
 * to the main thread. The platform's base URL is the system property "lenovo.pay.platform".
 */
public final class HttpClient {
	private static ExecutorService executor;
	private static Handler mainHandler;
	static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field f) {
			FieldName name = f.getAnnotation(FieldName.class);
			return name != null ? name.value() : f.getName();
		}
	}).create();

	public static synchronized void init() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * Base URL of the platform's API, ending in "/".
	 */
	public static String server() {
		return System.getProperty("lenovo.pay.platform", "https://pay.vendor.example/api/");
	}

	public static RequestBuilder post(String url) {
		return new RequestBuilder(url);
	}

	static void execute(Runnable task) {
		init();
		executor.execute(task);
	}

	static void onMain(Runnable task) {
		mainHandler.post(task);
	}

	static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
