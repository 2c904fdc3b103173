/*
 * Holds the default server address and reads the override property on every call.
 */
package com.lenovo.pop.util;

/**
 * Base URL of the ad and V-coin server (and of the real-name pages), with a trailing "/".
 * The system property "lenovo.pop.server" sets it.
 */
public final class ServerConfig {
	private static final String SERVER_URL = "https://vb.server.example/";

	private ServerConfig() {
	}

	public static String getServerUrl() {
		// The value is not cached, so a property set later applies to the next call.
		return System.getProperty("lenovo.pop.server", SERVER_URL);
	}
}
