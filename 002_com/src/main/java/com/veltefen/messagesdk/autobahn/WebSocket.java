/*
 * Connection contract, letting the message SDK run over any client that implements it.
 */
package com.veltefen.messagesdk.autobahn;

/** A text web-socket connection. */
public interface WebSocket {
	void connect(String uri, WebSocketConnectionHandler handler, WebSocketOptions options)
			throws WebSocketException;

	boolean isConnected();

	void disconnect();

	void sendTextMessage(String payload);

	void sendPing();
}
