/*
 * Checked exception for the web-socket layer that keeps the underlying cause.
 */
package com.veltefen.messagesdk.autobahn;

public class WebSocketException extends Exception {
	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
