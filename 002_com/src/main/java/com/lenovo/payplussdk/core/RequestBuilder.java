package com.lenovo.payplussdk.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One platform request: its parameters, then enqueue to send it.
 */
public class RequestBuilder {
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	RequestBuilder(String url) {
		this.url = url;
	}

	public RequestBuilder params(Params p) {
		params.putAll(p.map);
		return this;
	}

	public RequestBuilder addParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	public RequestBuilder build() {
		return this;
	}

	/**
	 * Sends the request; the reply reaches the manager on the main thread, with onError for a
	 * network or HTTP failure.
	 */
	public <T> void enqueue(final PayManager<T> manager) {
		HttpClient.execute(new Runnable() {
			@Override
			public void run() {
				final Response response = new Response();
				boolean ok;
				try {
					response.rawData = HttpClient.post(url, params);
					try {
						response.bean = HttpClient.GSON.fromJson(response.rawData, manager.beanClass);
					} catch (RuntimeException e) {
						response.bean = null;
					}
					ok = true;
				} catch (Exception e) {
					response.rawData = String.valueOf(e);
					ok = false;
				}
				final boolean success = ok;
				HttpClient.onMain(new Runnable() {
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
}
