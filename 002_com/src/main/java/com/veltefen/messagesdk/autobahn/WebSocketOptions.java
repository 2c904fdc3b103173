package com.veltefen.messagesdk.autobahn;

public class WebSocketOptions {
	private int reconnectInterval;

	public void setReconnectInterval(int reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
	}

	public int getReconnectInterval() {
		return reconnectInterval;
	}
}
