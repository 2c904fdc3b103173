/*
 * Write-only body of the register request: the action, device info, client info and data block.
 * Each part is set through its setter, and none has a getter.
 */
package com.veltefen.messagesdk.entity;

/** Body of the register request (actId 106). */
public class RegistRequest {
	private Action action;
	private DeviceInfo deviceInfo;
	private ClientInfo clientInfo;
	private RegistRequestData data;

	public void setAction(Action action) {
		this.action = action;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public void setData(RegistRequestData data) {
		this.data = data;
	}
}
