/*
 * Extends the basic receiver with a callback for the whole history, split into uploaded and
 * downloaded lists, and with two failure callbacks that each get an error text.
 */
package com.lenovo.lps.reaper.sdk.message;

import java.util.List;

/**
 * A receiver that can also take the whole message history (addDownloadAllMsgTask) and failures.
 */
public interface OnMsgListenerExt extends OnMsgListener {
	void onDownloadAllMessages(List<UploadMessage> uploaded, List<DownloadMessage> downloaded);

	void onMessageTaskFail(String errorMsg);

	void onDownloadAllMessagesTaskFail(String errorMsg);
}
