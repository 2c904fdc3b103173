package com.lenovo.pop.net;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.pop.http.AsyncTaskRunner;
import com.lenovo.pop.http.ExecutorType;
import com.lenovo.pop.util.RequestParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the game services: get(url) sends the params in the query, post(url) as a form,
 * or after asJson() as a JSON object. enqueue runs it in the background.
 */
public class HttpRequest {
	private static final int TIMEOUT = 15000;

	private final String method;
	private final String url;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private RequestParams params = new RequestParams();
	private boolean json;

	private HttpRequest(String method, String url) {
		this.method = method;
		this.url = url;
	}

	public static HttpRequest get(String url) {
		return new HttpRequest("GET", url);
	}

	public static HttpRequest post(String url) {
		return new HttpRequest("POST", url);
	}

	public HttpRequest header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public HttpRequest params(RequestParams params) {
		this.params = params;
		return this;
	}

	public HttpRequest asJson() {
		json = true;
		return this;
	}

	public <T> void enqueue(final PayManager<T> callback) {
		AsyncTaskRunner.execute(ExecutorType.NETWORK, new Runnable() {
			@Override
			public void run() {
				final Response response = new Response();
				try {
					execute(response);
					response.result = callback.parse(response.body);
				} catch (Exception e) {
					response.code = -1;
					response.body = String.valueOf(e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (response.code >= 200 && response.code < 300) {
							callback.onSuccess(response);
						} else {
							callback.onError(response);
						}
					}
				});
			}
		});
	}

	private void execute(Response response) throws Exception {
		String form = form();
		String target = "GET".equals(method) && form.length() > 0 ? url + "?" + form : url;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (header.getValue() != null) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if ("POST".equals(method)) {
			byte[] body = (json ? new JSONObject(params.map).toString() : form).getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", json ? "application/json;charset=UTF-8"
					: "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		response.code = conn.getResponseCode();
		InputStream in = response.code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			in.close();
		}
		response.body = text.toString("UTF-8");
		conn.disconnect();
	}

	private String form() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params.map.entrySet()) {
			if (param.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
