/*
 * Checked wrapper that keeps the underlying failure as its cause.
 */
package com.lenovo.pop.http;

/** A request that got no HTTP response. */
public class HttpException extends Exception {
	public HttpException(Throwable cause) {
		super(cause);
	}
}
