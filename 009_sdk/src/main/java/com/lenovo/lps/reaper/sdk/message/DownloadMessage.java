/*
 * Adds a message type to the head, body and time inherited from UploadMessage.
 */
package com.lenovo.lps.reaper.sdk.message;

/**
 * A message the server sent to this app, as the history lists it.
 */
public final class DownloadMessage extends UploadMessage {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
