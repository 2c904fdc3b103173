/*
 * Immutable pair of a client type number and a pay string, both set once in the constructor.
 */
package com.veltefen.messagesdk.entity;

public class PayStrInfo {
	private final int clientType;
	private final String payStr;

	public PayStrInfo(int clientType, String payStr) {
		this.clientType = clientType;
		this.payStr = payStr;
	}

	public int getClientType() {
		return clientType;
	}

	public String getPayStr() {
		return payStr;
	}
}
