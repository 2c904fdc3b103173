package com.lenovo.pop.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lenovo.pop.util.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form-encoded POST to the cashier server, sent off the main thread; the reply is bound to the
 * PayManager's class and handed to it on the main thread.
 */
public final class RequestBuilder {
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String responseKey;

	private RequestBuilder(String url) {
		this.url = url;
	}

	public static RequestBuilder create(String url) {
		return new RequestBuilder(url);
	}

	public RequestBuilder param(String key, String value) {
		params.put(key, value);
		return this;
	}

	public RequestBuilder params(RequestParams requestParams) {
		params.putAll(requestParams.map);
		return this;
	}

	public RequestBuilder signParam(String key, String sign) {
		return param(key, sign);
	}

	/**
	 * The reply key that carries the payload, logged with the reply.
	 */
	public RequestBuilder responseKey(String key) {
		responseKey = key;
		return this;
	}

	public <T> void enqueue(final PayManager<T> manager) {
		AsyncTaskRunner.execute(ExecutorType.IO, new Runnable() {
			@Override
			public void run() {
				final Response response = new Response();
				boolean ok = false;
				try {
					response.message = post();
					response.data = JsonParser.parse(manager.dataClass, response.message);
					ok = true;
				} catch (IOException e) {
					response.message = String.valueOf(e);
				}
				Log.d("RequestBuilder", url + " [" + responseKey + "] -> " + response.message);
				final boolean success = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							manager.onSuccess(response);
						} else {
							manager.onError(response);
						}
					}
				});
			}
		});
	}

	private String post() throws IOException {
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
