/*
 * Serializable bean holding a session's device family, vendor, model and Android ID as strings.
 */
package com.lenovo.lps.userservice.serveragent.user.impl;

import java.io.Serializable;

/**
 * Device details of a session, kept in the local cache.
 */
public class DeviceInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps cached serialized copies readable after compatible changes to
	 * the class. Changing this value makes older copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String deviceFamily;
	private String deviceVendor;
	private String deviceModel;
	private String androidid;

	public String getDeviceFamily() {
		return deviceFamily;
	}

	public void setDeviceFamily(String deviceFamily) {
		this.deviceFamily = deviceFamily;
	}

	public String getDeviceVendor() {
		return deviceVendor;
	}

	public void setDeviceVendor(String deviceVendor) {
		this.deviceVendor = deviceVendor;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getAndroidid() {
		return androidid;
	}

	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}
}
