/*
 * Collects the method, URL, params and headers. enqueue then runs send on the IO pool, binds the
 * reply text with JsonParser, and posts the result to the main thread, where the PayManager gets
 * onSuccess or onError.
 */
package com.lenovo.pop.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lenovo.pop.util.RequestParams;

import org.json.JSONObject;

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
 * A request to the cashier server or the game services, sent off the main thread: create/post
 * send the params as a form (or, after asJson, as a JSON object), get sends them in the query.
 * The reply is bound to the PayManager's class and handed to it on the main thread.
 */
public final class RequestBuilder {
	private final String method;
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * Only used in the log line; it doesn't change how the reply is parsed.
	 */
	private String responseKey;
	private boolean json;

	private RequestBuilder(String method, String url) {
		this.method = method;
		this.url = url;
	}

	public static RequestBuilder create(String url) {
		return post(url);
	}

	public static RequestBuilder post(String url) {
		return new RequestBuilder("POST", url);
	}

	public static RequestBuilder get(String url) {
		return new RequestBuilder("GET", url);
	}

	public RequestBuilder header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public RequestBuilder asJson() {
		json = true;
		return this;
	}

	public RequestBuilder param(String key, String value) {
		params.put(key, value);
		return this;
	}

	public RequestBuilder params(RequestParams requestParams) {
		params.putAll(requestParams.map);
		return this;
	}

	/**
	 * Stores the signature like any other param, so it is sent in the order it was added.
	 */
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
					ok = send(response);
					// send fills message even for error statuses, so data is also bound from an
					// error body.
					response.data = JsonParser.parse(manager.dataClass, response.message);
				} catch (IOException e) {
					// On a network failure, message becomes the exception text, data stays null
					// and ok stays false.
					response.message = String.valueOf(e);
				}
				Log.d("RequestBuilder", url + " [" + responseKey + "] -> " + response.message);
				final boolean success = ok;
				// The Handler on the main looper makes both callbacks run on the main thread, so
				// they may touch views.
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

	/** Sends the request and reads the reply text into response.message; true for a 2xx reply. */
	private boolean send(Response response) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Null values are dropped: a map of a="1 2", b=null, c="x" gives "a=1+2&c=x".
			if (e.getValue() != null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		boolean post = "POST".equals(method);
		// GET puts the form in the URL; POST sends it in the body.
		String target = !post && form.length() > 0 ? url + "?" + form : url;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			// Both timeouts are 15 s, so a slow server ends in IOException and onError.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getValue() != null) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (post) {
				conn.setDoOutput(true);
				// After asJson, the body is the params as a JSON object instead of the form.
				conn.setRequestProperty("Content-Type", json ? "application/json;charset=UTF-8"
						: "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write((json ? new JSONObject(params).toString() : form.toString()).getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, so their body reaches
			// onError; that stream may be null, leaving message empty.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					text.write(buf, 0, n);
				}
				in.close();
			}
			response.message = text.toString("UTF-8");
			// Only 200 to 299 counts as success; anything else goes to onError with its body.
			return status >= 200 && status < 300;
		} finally {
			// Runs on every path, including exceptions, so the connection is always released.
			conn.disconnect();
		}
	}
}
