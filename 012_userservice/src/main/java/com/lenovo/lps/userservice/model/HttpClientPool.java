/*
 * Hands out HttpClient instances that share one pooled connection manager, capped at 60
 * connections in total and 6 per host, with 20-second connect and 30-second read timeouts.
 */
package com.lenovo.lps.userservice.model;

import java.io.Serializable;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class HttpClientPool implements Serializable {
	private static MultiThreadedHttpConnectionManager connectionManager;
	private final static int conTimeout = 20 * 1000;
	private final static int readTimeout = 30 * 1000;

	private static void initConnectionManager() {
		int maxConnectionPerHost = 6;
		int maxTotalConnections = 60;
		connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams managerParams = connectionManager
				.getParams();
		managerParams.setConnectionTimeout(conTimeout);
		managerParams.setSoTimeout(readTimeout);
		managerParams.setMaxTotalConnections(maxTotalConnections);
		managerParams.setDefaultMaxConnectionsPerHost(maxConnectionPerHost);
	}

	/**
	 * The manager is built on the first call only; later calls wrap the same manager in a new
	 * HttpClient, so all clients draw from one connection pool.
	 */
	public static HttpClient getHttpClient() {
		if (connectionManager == null) {
			initConnectionManager();
		}
		return new HttpClient(connectionManager);
	}

}
