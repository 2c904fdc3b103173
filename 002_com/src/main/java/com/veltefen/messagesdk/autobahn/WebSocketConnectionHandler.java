/*
 * Base class for web-socket callbacks; every method is empty, so events it does not override are
 * ignored.
 */
package com.veltefen.messagesdk.autobahn;

/** Events of a connection; override what is needed. */
public class WebSocketConnectionHandler {
	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onClose(int code, String reason) {
	}
}
