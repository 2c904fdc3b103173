/*
 * Buffer size, read timeout in milliseconds and charset name shared by the HTTP classes.
 */
package com.lenovo.lps.reaper.sdk.http;

final class HttpConstants {

	protected static final int BUFFER_SIZE = 1024;

	protected static final int READ_TIMEOUT = 300000;

	protected static final String UTF8 = "UTF-8";

}
