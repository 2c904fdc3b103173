/*
 * Collects request settings through chained setters and passes itself to the HttpRequest
 * constructor on build. The defaults are method 0, a plain-text ISO-8859-1 content type, no
 * trust-all mode and the shared 300000 ms read timeout.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.net.URL;
import java.util.HashMap;

public final class HttpRequestBuilder {

	int method = 0;
	URL url;
	String contentType = "text/plain; charset=ISO-8859-1";
	HashMap headers;
	HashMap params;
	byte[] body;
	boolean trustAllCerts = false;
	int readTimeout = HttpConstants.READ_TIMEOUT;

	public final HttpRequestBuilder setMethod(int method) {

		this.method = method;
		return this;
	}

	public final HttpRequestBuilder setUrl(URL url) {

		this.url = url;
		return this;
	}

	public final HttpRequestBuilder setContentType(String contentType) {

		this.contentType = contentType;
		return this;
	}

	/**
	 * The header map is created on first use, so it stays null when no header is added; a repeated
	 * key keeps only the latest value.
	 */
	public final HttpRequestBuilder addHeader(String key, String value) {

		if (headers == null) {
			headers = new HashMap();
		}
		headers.remove(key);
		headers.put(key, value);
		return this;
	}

	/**
	 * Params become the form body only when no non-null array was passed to setBody.
	 */
	public final HttpRequestBuilder addParam(String key, String value) {

		if (params == null) {
			params = new HashMap();
		}
		params.remove(key);
		params.put(key, value);
		return this;
	}

	public final HttpRequestBuilder setBody(byte[] body) {

		this.body = body;
		return this;
	}

	public final HttpRequestBuilder setTrustAllCerts(boolean trustAllCerts) {

		this.trustAllCerts = trustAllCerts;
		return this;
	}

	public final HttpRequestBuilder setReadTimeout(int readTimeout) {

		this.readTimeout = readTimeout;
		return this;
	}

	public final HttpRequest build() {

		return new HttpRequest(this);
	}

}
