/*
 * A plain reply holder, filled on the IO thread and read on the main thread.
 */
package com.lenovo.pop.http;

/**
 * A reply to a RequestBuilder request: message is the reply text (or the failure), data the reply
 * bound to the class the PayManager asked for, or null when it does not bind.
 */
public class Response {
	public String message;
	public Object data;
}
