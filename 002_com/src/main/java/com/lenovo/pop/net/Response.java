package com.lenovo.pop.net;

/** A reply: body is its text, result the bean it was read into (null when unreadable). */
public class Response {
	public int code;
	public String body;
	public Object result;
}
