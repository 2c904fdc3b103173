/*
 * Base reply handler: the default methods only log, subclasses override them, and RequestBuilder
 * binds the reply with beanClass.
 */
package com.lenovo.payplussdk.core;

/**
 * Receives a platform reply on the main thread; bean is bound to the given class.
 */
public class PayManager<T> {
	final Class<T> beanClass;

	public PayManager(Class<T> beanClass) {
		this.beanClass = beanClass;
	}

	public void onSuccess(Response response) {
		Logger.trace();
	}

	public void onError(Response response) {
		Logger.error();
	}
}
