/*
 * Options object for a connection; its only setter stores nothing.
 */
package com.veltefen.messagesdk.autobahn;

/** Connection options; this layer does not reconnect by itself, so the interval is not kept. */
public class WebSocketOptions {
	public void setReconnectInterval(int reconnectInterval) {
	}
}
