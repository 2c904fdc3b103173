/*
 * Collects a platform request's parameters into a RequestParams and sends it through the shared
 * HTTP layer. Before handing the reply on, it rebinds the reply text with the SDK's own GSON and
 * beanClass.
 */
package com.lenovo.payplussdk.core;

import com.lenovo.pop.util.RequestParams;

/**
 * One platform request: its parameters, then enqueue to send it.
 */
public class RequestBuilder {
	private final String url;
	private final RequestParams params = new RequestParams();

	RequestBuilder(String url) {
		this.url = url;
	}

	public RequestBuilder params(Params p) {
		// Copies the entries as they are now; later changes to p are not seen.
		params.map.putAll(p.map);
		return this;
	}

	public RequestBuilder addParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	public RequestBuilder build() {
		// Only returns the builder; enqueue works with or without it.
		return this;
	}

	/**
	 * Sends the request; the reply reaches the manager on the main thread, with onError for a
	 * network or HTTP failure.
	 */
	public <T> void enqueue(final PayManager<T> manager) {
		com.lenovo.pop.http.RequestBuilder.post(url).params(params).enqueue(new com.lenovo.pop.http.PayManager<String>(String.class) {
			@Override
			public void onSuccess(com.lenovo.pop.http.Response reply) {
				Response response = new Response();
				response.rawData = reply.message;
				try {
					response.bean = HttpClient.GSON.fromJson(reply.message, manager.beanClass);
				} catch (RuntimeException e) {
					// A body that is not JSON of the bean's shape leaves bean null; Gson also
					// gives null for an empty body.
					response.bean = null;
				}
				manager.onSuccess(response);
			}

			@Override
			public void onError(com.lenovo.pop.http.Response reply) {
				Response response = new Response();
				// On failure, bean stays null and rawData holds the reply text or the network
				// error.
				response.rawData = reply.message;
				manager.onError(response);
			}
		});
	}
}
