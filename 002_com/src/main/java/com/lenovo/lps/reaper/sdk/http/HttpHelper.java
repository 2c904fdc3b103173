/*
 * Runs one HttpRequest over an HttpURLConnection and returns the parsed HttpResponse2. execute
 * opens the connection, sets fixed options, applies the headers, and then sets the method, writing
 * the body for POST. Last, it hands the connection to HttpResponse2.read, which also disconnects
 * it. The order matters because request properties must be set before getOutputStream opens the
 * connection.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpHelper {

	public static HttpResponse2 execute(HttpRequest request) throws IOException,
			KeyManagementException, NoSuchAlgorithmException {

		HttpURLConnection conn = null;
		conn = HttpHelper.openConnection(request.getUrl(),
				request.isTrustAllCerts());
		conn.setDoInput(true);
		conn.setUseCaches(false);
		// The connect timeout is fixed at 300000 ms; only the read timeout comes from the request.
		conn.setConnectTimeout(300000);
		conn.setReadTimeout(request.getReadTimeout());
		conn.setRequestProperty("Connection", "close");

		HttpHelper.applyHeaders(conn, request);
		HttpHelper.applyMethod(conn, request);

		return HttpResponse2.read(conn);
	}

	private static HttpURLConnection openConnection(URL url,
			boolean trustAllCerts) throws IOException,
			KeyManagementException, NoSuchAlgorithmException {

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// Needs an https URL, because the connection is cast to HttpsURLConnection. Initialising
		// the context with nulls uses the installed providers' default key and trust managers.
		if (trustAllCerts) {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(sslContext
					.getSocketFactory());

			HostnameVerifier whiteListVerifier = new AllowAllHostnameVerifier();
			((HttpsURLConnection) conn).setHostnameVerifier(whiteListVerifier);
		}

		return conn;
	}

	private static void applyHeaders(HttpURLConnection conn,
			HttpRequest request) {

		// Set first, so a Content-Type entry among the custom headers replaces it.
		conn.setRequestProperty("Content-Type", request.getContentType());

		HashMap headers = request.getHeaders();
		if (headers == null) {
			return;
		}

		for (Map.Entry entry : ((Set<Map.Entry>) headers.entrySet())) {
			conn.setRequestProperty((String) entry.getKey(),
					(String) entry.getValue());
		}
	}

	private static void applyMethod(HttpURLConnection conn,
			HttpRequest request) throws IOException {
		// Method code 0 means GET and 1 means POST with a body; any other code throws before
		// anything is sent.
		switch (request.getMethod()) {
		// GET
		case 0: {
			conn.setRequestMethod("GET");
			break;
		}
		// POST
		case 1: {
			conn.setRequestMethod("POST");
			writeBody(conn, request);
			break;
		}
		default: {
			throw new IllegalStateException("Unknown method type.");
		}
		}
	}

	private static void writeBody(HttpURLConnection conn, HttpRequest request)
			throws IOException {

		byte[] body = request.getBody();
		// With no explicit body and no form params, a POST is sent with no body written.
		if (body == null) {
			return;
		}

		// Must be set before getOutputStream is called.
		conn.setDoOutput(true);
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(body);
		dos.close();
	}

}
