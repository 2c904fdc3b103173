/*
 * Adapts Java-WebSocket's client to WebSocket, relaying open, text and close events to the
 * handler. The other methods act on the client of the last connect, so connect must come first.
 */
package com.veltefen.messagesdk.autobahn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/** WebSocket on Java-WebSocket's client; the handler is called on the client's thread. */
public class WebSocketConnection implements WebSocket {
	private WebSocketClient client;

	@Override
	public void connect(String uri, final WebSocketConnectionHandler handler, WebSocketOptions options)
			throws WebSocketException {
		try {
			client = new WebSocketClient(new URI(uri)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					handler.onOpen();
				}

				@Override
				public void onMessage(String message) {
					handler.onTextMessage(message);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					handler.onClose(code, reason);
				}

				// Errors are not passed on; the handler gets only open, text and close events.
				@Override
				public void onError(Exception ex) {
				}
			};
			// connect() returns at once; isConnected stays false until the handshake ends and
			// onOpen fires.
			client.connect();
		} catch (Exception e) {
			// Also covers a malformed URI, reported with the URI.
			throw new WebSocketException(uri, e);
		}
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	@Override
	public void disconnect() {
		client.close();
	}

	@Override
	public void sendTextMessage(String payload) {
		client.send(payload);
	}

	@Override
	public void sendPing() {
		client.sendPing();
	}
}
