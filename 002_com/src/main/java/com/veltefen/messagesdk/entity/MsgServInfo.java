/*
 * Server address from the register reply, with the port kept as a string.
 */
package com.veltefen.messagesdk.entity;

public class MsgServInfo {
	private String serverIp;
	private String serverPort;

	public String getServerIp() {
		return serverIp;
	}

	public String getServerPort() {
		return serverPort;
	}
}
