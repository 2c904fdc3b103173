/*
 * Mutable description of one HTTP call: its method type, its URL and a public maxRetryCount field
 * that is set directly.
 */
package com.veltefen.messagesdk.utils;

/** One request for HttpUtils: method type 1 = GET, 2 = POST. */
public class HttpCall {
	public int maxRetryCount;
	private int methodType;
	private String url;

	public int getMethodType() {
		return methodType;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
