/*
 * Callback the app implements to receive each pushed message.
 */
package com.veltefen.messagesdk;

import com.veltefen.messagesdk.entity.MessageInfo;

/** Gets the messages the server pushes (type 1). */
public interface MessageHandler {
	void onReceiveMessage(MessageInfo info);
}
