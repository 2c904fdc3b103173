/*
 * Reads the status and body of an HttpURLConnection into a small result object. statusCode stays
 * -1 when no status can be read, and body stays null when the length is unknown.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public final class HttpResponse2 {

	private int statusCode = -1;

	private String body = null;

	private HttpResponse2() {
	}

	private void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	private void setBody(String body) {
		this.body = body;
	}

	public final int getStatusCode() {
		return this.statusCode;
	}

	public final String getBody() {
		return this.body;
	}

	static HttpResponse2 read(HttpURLConnection conn) throws IOException {

		HttpResponse2 response = new HttpResponse2();

		ByteArrayOutputStream baos = null;
		BufferedInputStream bis = null;

		try {
			int respCode = conn.getResponseCode();
			// A code of -1 means no valid HTTP status was read, so the response keeps statusCode
			// -1 and no body.
			if (respCode == -1) {
				return response;
			}
			response.setStatusCode(conn.getResponseCode());

			int len = conn.getContentLength();
			// The body is read only when Content-Length is known; a response without it keeps a
			// null body.
			if (len != -1) {
				baos = new ByteArrayOutputStream(len);
				bis = new BufferedInputStream(conn.getInputStream());
				byte[] buffer = new byte[HttpConstants.BUFFER_SIZE];
				int readBytes = 0;
				while ((readBytes = bis.read(buffer)) != -1) {
					baos.write(buffer, 0, readBytes);
				}
				String charset = parseCharset(conn.getContentType());
				response.setBody(baos.toString(charset));
			}

		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not support falls back to decoding the same bytes
			// with the platform default.
			if (baos != null) {
				response.setBody(baos.toString());
			}
		} finally {
			// These run on every path, so the connection is disconnected even when getInputStream
			// throws.
			if (baos != null) {
				baos.close();
			}
			if (bis != null) {
				bis.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return response;
	}

	/**
	 * Skips the media type and returns the first charset parameter; for example, text/html;
	 * charset=UTF-8 yields UTF-8. A null header or one with no charset gives ISO-8859-1.
	 */
	private static String parseCharset(String s) {
		if (s != null) {
			String[] parts = s.split(";");
			for (int i = 1; i < parts.length; ++i) {
				String t = parts[i].trim();
				String[] pair = t.split("=");
				if (pair.length == 2 && pair[0].equals("charset")) {
					return pair[1];
				}
			}
		}
		return "ISO-8859-1";
	}

}
