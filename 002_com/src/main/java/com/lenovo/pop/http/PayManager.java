package com.lenovo.pop.http;

/**
 * Receives the reply to a RequestBuilder request on the main thread; onError is for network and
 * HTTP failures.
 */
public abstract class PayManager<T> {
	final Class<T> dataClass;

	public PayManager(Class<T> dataClass) {
		this.dataClass = dataClass;
	}

	public abstract void onSuccess(Response response);

	public abstract void onError(Response response);
}
