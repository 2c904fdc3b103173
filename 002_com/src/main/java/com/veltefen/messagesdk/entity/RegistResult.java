/*
 * Register reply that is read through getters only: an int code and a nested Data that carries the
 * MsgServInfo and the sign. The class has no setters.
 */
package com.veltefen.messagesdk.entity;

/** Register reply: code 0, and the message server to connect to with its sign. */
public class RegistResult {
	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private MsgServInfo msgServInfo;
		private String sign;

		public MsgServInfo getMsgServInfo() {
			return msgServInfo;
		}

		public String getSign() {
			return sign;
		}
	}
}
