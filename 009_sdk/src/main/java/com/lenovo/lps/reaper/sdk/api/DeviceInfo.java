package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.config.AppConfig;
import com.lenovo.lps.reaper.sdk.config.DeviceConfig;

/**
 * <p>
 * 该类用于保存当前用户的设备和应用信息。
 * </p>
 */
public class DeviceInfo {

	// 设备标识
	private String deviceId;

	// 终端ID的类型
	private String deviceIdType;

	// 操作系统版本
	private String osVersion;

	// 硬件型号
	private String deviceModel;

	// 屏幕像素
	private String resolution;

	// 设备制造厂商
	private String manufacture;

	// Subscriber ID of this device
	private String imsi;

	// 应用自己的token
	private String applicationToken;

	// 应用的分发渠道
	private String channel = "All";

	// 服务器分配的设备ID
	private String serverDeviceId;

	public void resetDeviceInfo(DeviceConfig config) {
		deviceId = config.getImei();
		// deviceIdType is filled from the Wi-Fi MAC address rather than from a type label, so
		// readers of getDeviceIdType receive that MAC value.
		deviceIdType = config.getWifiMac();
		osVersion = config.getOsVersion();
		deviceModel = config.getDeviceModel();
		resolution = config.getScreenSize();
		manufacture = config.getManufacturer();
		imsi = config.getSubscriberId();

		// Goes through the public setter, so resetting device info always overwrites any server ID
		// set earlier with the value held by the config.
		this.setDeviceIdAssignedByServer(config.getAssignedDeviceId());
	}

	public void resetAppInfo(AppConfig appConfig) {
		applicationToken = appConfig.getAppToken();
		// Replaces the "All" default with whatever the config returns, including null.
		channel = appConfig.getChannel();
	}

	/**
	 * Intended for logging. It includes the IMSI and the app token in plain text.
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DeviceAndAppInfo [deviceId=").append(deviceId)
				.append(", deviceIdType=").append(deviceIdType)
				.append(", osVersion=").append(osVersion)
				.append(", deviceModel=").append(deviceModel)
				.append(", resolution=").append(resolution)
				.append(", manufacture=").append(manufacture).append(", imsi=")
				.append(imsi).append(", applicationToken=")
				.append(applicationToken).append(", channel=").append(channel)
				.append(", deviceIdAssignedByServer=")
				.append(serverDeviceId).append("]");
		return sb.toString();
	}

	/**
	 * Produces single-quoted, JSON-like text without escaping. A quote inside any field breaks the
	 * output, and null fields come out as 'null' strings. Key names match toString, including
	 * deviceIdAssignedByServer for serverDeviceId.
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("'deviceId':'").append(deviceId).append("'");
		sb.append(", 'deviceIdType':'").append(deviceIdType).append("'");
		sb.append(", 'osVersion':'").append(osVersion).append("'");
		sb.append(", 'deviceModel':'").append(deviceModel).append("'");
		sb.append(", 'resolution':'").append(resolution).append("'");
		sb.append(", 'manufacture':'").append(manufacture).append("'");
		sb.append(", 'imsi':'").append(imsi).append("'");
		sb.append(", 'applicationToken':'").append(applicationToken).append("'");
		sb.append(", 'channel':'").append(channel).append("'");
		sb.append(", 'deviceIdAssignedByServer':'").append(serverDeviceId).append("'");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * @return 终端ID
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return 终端ID类型
	 */
	public String getDeviceIdType() {
		return deviceIdType;
	}

	/**
	 * @return 操作系统版本
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * @return 硬件型号
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * @return 像素
	 */
	public String getResolution() {
		return resolution;
	}

	/**
	 * @return 制造厂商
	 */
	public String getManufacture() {
		return manufacture;
	}

	/**
	 * @return IMSI
	 */
	public String getImsi() {
		return imsi;
	}

	/**
	 * @return 应用token
	 */
	public String getApplicationToken() {
		return applicationToken;
	}

	/**
	 * @return 应用下载渠道
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	private void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param deviceIdType
	 *            the deviceIdType to set
	 */
	private void setDeviceIdType(String deviceIdType) {
		this.deviceIdType = deviceIdType;
	}

	/**
	 * @param osVersion
	 *            the osVersion to set
	 */
	private void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * @param deviceModel
	 *            the deviceModel to set
	 */
	private void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * @param resolution
	 *            the resolution to set
	 */
	private void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * @param manufacture
	 *            the manufacture to set
	 */
	private void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	/**
	 * @param imsi
	 *            the imsi to set
	 */
	private void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * @param applicationToken
	 *            the applicationToken to set
	 */
	private void setApplicationToken(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	private void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDeviceIdAssignedByServer() {
		return serverDeviceId;
	}

	public void setDeviceIdAssignedByServer(String d) {
		serverDeviceId = d;
	}
}
