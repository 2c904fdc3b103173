/*
 * Wraps one WebSocket connection so callers can open it, send text or ping frames, and close it,
 * while connection events are relayed to a single OnWebSocketListener. connect registers a handler
 * whose open, text and close callbacks log the event and then forward it to the listener.
 * sendMessage, sendPing and disconnect act only while the connection reports connected, and
 * otherwise do nothing.
 */
package com.veltefen.messagesdk.socket;

import com.veltefen.messagesdk.autobahn.WebSocket;
import com.veltefen.messagesdk.autobahn.WebSocketConnection;
import com.veltefen.messagesdk.autobahn.WebSocketConnectionHandler;
import com.veltefen.messagesdk.autobahn.WebSocketException;
import com.veltefen.messagesdk.autobahn.WebSocketOptions;
import com.veltefen.messagesdk.utils.LogUtil;

/**
 * 关于websocket的连接和回调处理类
 */
public final class WebSocketClient {
	private static final String TAG = WebSocketClient.class.getName();
	/**
	 * Created with the client, so every connect call on this instance reuses the same connection
	 * object.
	 */
	private final WebSocket mConnection = new WebSocketConnection();
	private OnWebSocketListener mListener;

	public WebSocketClient(OnWebSocketListener listener) {
		this.mListener = listener;
	}

	/** 连接websocket */
	public final void connect(String uri) throws Exception {
		try {
			WebSocketOptions options = new WebSocketOptions();
			options.setReconnectInterval(250);// 设置重连时间间隔
			mConnection.connect(uri, new WebSocketConnectionHandler() {
				@Override
				public void onOpen() {// websocket连接成功
					LogUtil.w(TAG, "onOpen");
					// The listener may be null, so each callback checks it before forwarding; the
					// event is still logged either way.
					if (mListener != null)
						mListener.onConnect();// 成功返回回调
				}

				@Override
				public void onTextMessage(String payload) {// websocket连接成功后获取信息的处理
					LogUtil.w(TAG, "onTextMessage:" + payload);
					if (mListener != null)
						mListener.onMessage(payload);
				}

				@Override
				public void onClose(int code, String reason) {// websocket连接关闭
					LogUtil.w(TAG, "onClose code:" + code + ";onClose reason:"
							+ reason);
					if (mListener != null)
						mListener.onDisConnect();
				}
			}, options);
		} catch (WebSocketException e) {
			// A WebSocketException is only logged here, so the caller gets no exception from this
			// call when the connect fails.
			LogUtil.e(TAG, e.toString());
		}
	}

	/** 关闭websocket */
	public final void disconnect() {
		LogUtil.w(TAG, "web socket disconnect");
		// When not connected this only logs, so calling disconnect twice does nothing more.
		if (mConnection.isConnected())
			mConnection.disconnect();
	}

	/** 向服务器发送信息 */
	public final void sendMessage(String message) {
		// Messages sent while not connected are dropped with no error and are not queued.
		if (mConnection.isConnected())
			mConnection.sendTextMessage(message);
	}
	/** 向服务器发送心跳 */
	public final void sendPing() {
		if (mConnection.isConnected())
			mConnection.sendPing();
	}
}
