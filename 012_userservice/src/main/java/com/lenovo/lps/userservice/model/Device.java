/*
 * Serializable pair of a device id and firmware version; setId takes its value through a parameter
 * named deviceId and stores it in id.
 */
package com.lenovo.lps.userservice.model;

import java.io.Serializable;

public class Device implements Serializable {

	private static final long serialVersionUID = 5855816504704495589L;
	private String id;
	private String firmwareVersion;
	public String getId() {
		return id;
	}
	public void setId(String deviceId) {
		this.id = deviceId;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	
	
}
