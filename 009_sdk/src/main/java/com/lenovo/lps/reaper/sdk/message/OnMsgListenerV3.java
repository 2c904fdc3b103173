/*
 * Adds an onReceive overload that also carries a long time value with the message.
 */
package com.lenovo.lps.reaper.sdk.message;

/**
 * A receiver that also gets the time a message was sent.
 */
public interface OnMsgListenerV3 extends OnMsgListener {
	void onReceive(String type, String head, String body, long time);
}
