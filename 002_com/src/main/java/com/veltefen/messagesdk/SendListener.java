/*
 * Callback the sender implements; mid names the message.
 */
package com.veltefen.messagesdk;

/** Whether a sent message was acknowledged (false after the last resend), with its id. */
public interface SendListener {
	void sendResult(boolean isSuccess, String mid);
}
