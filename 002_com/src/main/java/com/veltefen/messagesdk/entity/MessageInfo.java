/*
 * Immutable pair of a message id and its payload, both fixed at construction.
 */
package com.veltefen.messagesdk.entity;

public class MessageInfo {
	private final String mid;
	private final String payload;

	public MessageInfo(String mid, String payload) {
		this.mid = mid;
		this.payload = payload;
	}

	public String getMid() {
		return mid;
	}

	public String getPayload() {
		return payload;
	}
}
