/*
 * Carries the settings taken from an HttpRequestBuilder for HttpHelper to read. The body is the
 * explicit byte array when one was set, and otherwise the form params URL-encoded as UTF-8.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpRequest {

	private int method = 0;
	private URL url;
	private String contentType;
	private HashMap headers;
	private HashMap params;
	private byte[] body;
	private boolean trustAllCerts;
	private int readTimeout;

	public HttpRequest(HttpRequestBuilder builder) {

		this.method = builder.method;
		this.url = builder.url;
		this.contentType = builder.contentType;
		// The header and param maps are the builder's own objects, so later builder calls also
		// change this request.
		this.headers = builder.headers;
		this.params = builder.params;
		this.body = builder.body;
		this.trustAllCerts = builder.trustAllCerts;
		this.readTimeout = builder.readTimeout;
	}

	public final int getMethod() {
		return this.method;
	}

	public final URL getUrl() {
		return this.url;
	}

	public final String getContentType() {
		return this.contentType;
	}

	public final HashMap getHeaders() {
		return this.headers;
	}

	private byte[] buildFormBody() {
		if ((params == null) || (params.size() <= 0)) {
			return null;
		}

		return encodeMap(params, HttpConstants.UTF8);
	}

	/**
	 * An explicit body wins; the params are used only when body is null, and they are encoded
	 * again on each call.
	 */
	public final byte[] getBody() {
		return (this.body != null) ? this.body : buildFormBody();
	}

	public final boolean isTrustAllCerts() {
		return this.trustAllCerts;
	}

	public final int getReadTimeout() {
		return this.readTimeout;
	}

	/**
	 * Encodes each pair as key=value followed by '&' in HashMap order, so the result ends with
	 * '&'; for example, a param a with value x y gives a=x+y&.
	 */
	private byte[] encodeMap(Map m, String paramsEncoding) {

		StringBuilder stringBuilder = new StringBuilder();

		try {
			for (Map.Entry p : (Set<Map.Entry>) m.entrySet()) {
				stringBuilder.append(URLEncoder.encode((String) p.getKey(),
						paramsEncoding));
				stringBuilder.append('=');
				stringBuilder.append(URLEncoder.encode((String) p.getValue(),
						paramsEncoding));
				stringBuilder.append('&');
			}
			return stringBuilder.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
		}
	}

}
