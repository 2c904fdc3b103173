/*
 * Empty handlers to override; dataClass tells RequestBuilder which class JsonParser binds the
 * reply to.
 */
package com.lenovo.pop.http;

/**
 * Receives the reply to a RequestBuilder request on the main thread: onSuccess for a 2xx reply,
 * onError for no reply or another status.
 */
public class PayManager<T> {
	final Class<T> dataClass;

	public PayManager(Class<T> dataClass) {
		this.dataClass = dataClass;
	}

	public void onSuccess(Response response) {
	}

	public void onError(Response response) {
	}
}
