/*
 * Mutable bean for one web-socket message: id, payload, sender, receiver, type, uid and ack flag.
 * from, to and uid can be set but have no getters.
 */
package com.veltefen.messagesdk.entity;

/** A web-socket message; ack = 1 acknowledges the message with the same mid. */
public class Message {
	private String mid;
	private String payload;
	private String from;
	private String to;
	private int type;
	private String uid;
	/**
	 * Defaults to 0, so a new message is not an acknowledgement until setAck(1) is called.
	 */
	private int ack;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}
}
