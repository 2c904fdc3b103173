/*
 * Holds one snapshot of device and application description strings. resetDeviceInfo fills them
 * from a DeviceConfig, and resetAppInfo fills them from an AppConfig. toString renders them as a
 * labelled text line, and toJsonString renders them as a brace-wrapped list of single-quoted
 * pairs. Every setter except the one for the server-assigned id is private, so outside code
 * changes the other fields only through the two reset methods. The two resets touch separate
 * fields and may run in either order, and every field except channel is null until its reset has
 * run.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.config.AppConfig;
import com.lenovo.lps.reaper.sdk.config.DeviceConfig;

public class DeviceInfo {
	private String deviceId;
	private String deviceIdType;
	private String osVersion;
	private String deviceModel;
	private String resolution;
	private String manufacture;
	private String imsi;
	private String applicationToken;
	/**
	 * Starts as "All" and keeps that value until resetAppInfo replaces it with whatever
	 * AppConfig.getChannel returns, null included.
	 */
	private String channel = "All";
	private String deviceIdAssignedByServer;

	/**
	 * Overwrites all eight device fields together, including a server id set earlier through
	 * setDeviceIdAssignedByServer. The sources are taken by call: deviceId from getMacAddress,
	 * deviceIdType from getBluetoothMac and deviceIdAssignedByServer from getDeviceId.
	 */
	public void resetDeviceInfo(DeviceConfig deviceConfig) {
		setDeviceId(deviceConfig.getMacAddress());
		setDeviceIdType(deviceConfig.getBluetoothMac());
		setOsVersion(deviceConfig.getOsVersion());
		setDeviceModel(deviceConfig.getModel());
		setResolution(deviceConfig.getScreenResolution());
		setManufacture(deviceConfig.getManufacturer());
		setImsi(deviceConfig.getSubscriberId());
		setDeviceIdAssignedByServer(deviceConfig.getDeviceId());
	}

	public void resetAppInfo(AppConfig appConfig) {
		setApplicationToken(appConfig.getApplicationToken());
		setChannel(appConfig.getChannel());
	}

	/**
	 * StringBuilder appends a null field as the text null, so the output always lists all ten
	 * fields.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DeviceAndAppInfo [deviceId=").append(this.deviceId)
				.append(", deviceIdType=").append(this.deviceIdType)
				.append(", osVersion=").append(this.osVersion)
				.append(", deviceModel=").append(this.deviceModel)
				.append(", resolution=").append(this.resolution)
				.append(", manufacture=").append(this.manufacture)
				.append(", imsi=").append(this.imsi)
				.append(", applicationToken=").append(this.applicationToken)
				.append(", channel=").append(this.channel)
				.append(", deviceIdAssignedByServer=")
				.append(this.deviceIdAssignedByServer).append("]");
		return sb.toString();
	}

	/**
	 * Emits each field in declaration order as a 'key':'value' pair, with the value copied as is
	 * and a null field written as 'null'. Only the last pair has no trailing comma; for example, a
	 * deviceId of abc starts the text as {'deviceId':'abc', .
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\'deviceId\':\'");
		sb.append(this.deviceId);
		sb.append("\', ");
		sb.append("\'deviceIdType\':\'");
		sb.append(this.deviceIdType);
		sb.append("\', ");
		sb.append("\'osVersion\':\'");
		sb.append(this.osVersion);
		sb.append("\', ");
		sb.append("\'deviceModel\':\'");
		sb.append(this.deviceModel);
		sb.append("\', ");
		sb.append("\'resolution\':\'");
		sb.append(this.resolution);
		sb.append("\', ");
		sb.append("\'manufacture\':\'");
		sb.append(this.manufacture);
		sb.append("\', ");
		sb.append("\'imsi\':\'");
		sb.append(this.imsi);
		sb.append("\', ");
		sb.append("\'applicationToken\':\'");
		sb.append(this.applicationToken);
		sb.append("\', ");
		sb.append("\'channel\':\'");
		sb.append(this.channel);
		sb.append("\', ");
		sb.append("\'deviceIdAssignedByServer\':\'");
		sb.append(this.deviceIdAssignedByServer);
		sb.append("\'");
		sb.append("}");

		return sb.toString();
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getDeviceIdType() {
		return this.deviceIdType;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public String getResolution() {
		return this.resolution;
	}

	public String getManufacture() {
		return this.manufacture;
	}

	public String getImsi() {
		return this.imsi;
	}

	public String getApplicationToken() {
		return this.applicationToken;
	}

	public String getChannel() {
		return this.channel;
	}

	private void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	private void setDeviceIdType(String deviceIdType) {
		this.deviceIdType = deviceIdType;
	}

	private void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	private void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	private void setResolution(String resolution) {
		this.resolution = resolution;
	}

	private void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	private void setImsi(String imsi) {
		this.imsi = imsi;
	}

	private void setApplicationToken(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	private void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDeviceIdAssignedByServer() {
		return this.deviceIdAssignedByServer;
	}

	/**
	 * Public, unlike the other setters, so the server id can be replaced without a full reset; the
	 * next resetDeviceInfo overwrites it again.
	 */
	public void setDeviceIdAssignedByServer(String deviceIdAssignedByServer) {
		this.deviceIdAssignedByServer = deviceIdAssignedByServer;
	}
}
