/*
 * Callbacks for connect, incoming text, error and disconnect of a socket.
 */
package com.veltefen.messagesdk.socket;

public interface OnWebSocketListener {
	void onConnect();

	void onMessage(String payload);

	void onError();

	void onDisConnect();
}
