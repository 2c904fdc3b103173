/*
 * Callback contract with one method that receives a message's type, head and body.
 */
package com.lenovo.lps.reaper.sdk.message;

/**
 * The app's receiver of messages from the message server.
 */
public interface OnMsgListener {
	void onReceive(String type, String head, String body);
}
