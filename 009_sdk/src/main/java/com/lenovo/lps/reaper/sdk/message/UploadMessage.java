/*
 * Mutable bean of a message's head and body text plus a long time field. DownloadMessage extends
 * it with a type, so both directions share these three fields.
 */
package com.lenovo.lps.reaper.sdk.message;

/**
 * A message this app sent to the message server, as the history lists it.
 */
public class UploadMessage {

	private String head;
	private String body;
	private long timeInMills;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getTimeInMills() {
		return timeInMills;
	}

	public void setTimeInMills(long timeInMills) {
		this.timeInMills = timeInMills;
	}
}
