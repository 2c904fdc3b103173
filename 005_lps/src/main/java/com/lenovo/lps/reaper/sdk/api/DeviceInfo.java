/*
 * Holds one snapshot of device identity and app identity strings, filled from a DeviceConfig and
 * an AppConfig and rendered either as a bracketed debug string or as a quoted key-value text.
 * Almost every setter is private, so values arrive only through resetDeviceInfo and resetAppInfo,
 * plus the public setter for the server-assigned id. The two reset methods are independent.
 * Calling only one leaves the other group as it was: null, or "All" for channel.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.config.AppConfig;
import com.lenovo.lps.reaper.sdk.config.DeviceConfig;

/**
 * Class for get device information and app token
 */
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
     * Defaults to "All" so the channel has a value before resetAppInfo runs; that call then
     * overwrites it with whatever AppConfig returns, null included.
     */
    private String channel="All";
	
	/**
	 * Kept apart from deviceId: resetDeviceInfo fills this from DeviceConfig.getDeviceId, while
	 * deviceId comes from getLocalDeviceId.
	 */
	private String deviceIdAssignedByServer ;

    /**
     * Each field is overwritten rather than merged, so a null returned by the config replaces any
     * earlier value.
     */
    public void resetDeviceInfo(DeviceConfig device) {
        this.setDeviceId(device.getLocalDeviceId());
        this.setDeviceIdType(device.getLocalDeviceIdType());
        this.setOsVersion(device.getOsVersion());
        this.setDeviceModel(device.getModel());
        this.setResolution(device.getScreenResolution());
        this.setManufacture(device.getManufacturer());
        this.setImsi(device.getSubscriberId());
		this.setDeviceIdAssignedByServer(device.getDeviceId());
    }

    public void resetAppInfo(AppConfig app) {
        this.setApplicationToken(app.getAppToken());
        this.setChannel(app.getChannel());
    }

    /**
     * An unset field prints as null; the order matches toJsonString, with deviceIdAssignedByServer
     * last.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("DeviceAndAppInfo [");
        str.append("deviceId=").append(deviceId).append(", ");
        str.append("deviceIdType=").append(deviceIdType).append(", ");
        str.append("osVersion=").append(osVersion).append(", ");
        str.append("deviceModel=").append(deviceModel).append(", ");
        str.append("resolution=").append(resolution).append(", ");
        str.append("manufacture=").append(manufacture).append(", ");
        str.append("imsi=").append(imsi).append(", ");
        str.append("applicationToken=").append(applicationToken).append(", ");
        str.append("channel=").append(channel);
		str.append(", deviceIdAssignedByServer=").append(deviceIdAssignedByServer);
        str.append("]");
        return str.toString();
    }
    
    /**
     * Wraps every value in single quotes and appends it as it is, with no escaping; a null field
     * comes out as 'null'. Example: deviceId abc and deviceIdType imei give {'deviceId':'abc',
     * 'deviceIdType':'imei', ...}.
     */
    public String toJsonString() {
        StringBuilder str = new StringBuilder("{");
        str.append("'deviceId':'").append(this.deviceId).append("', ");
        str.append("'deviceIdType':'").append(this.deviceIdType).append("', ");
        str.append("'osVersion':'").append(this.osVersion).append("', ");
        str.append("'deviceModel':'").append(this.deviceModel).append("', ");
        str.append("'resolution':'").append(this.resolution).append("', ");
        str.append("'manufacture':'").append(this.manufacture).append("', ");
        str.append("'imsi':'").append(this.imsi).append("', ");
        str.append("'applicationToken':'").append(this.applicationToken).append("', ");
        str.append("'channel':'").append(this.channel).append("', ");
		str.append("'deviceIdAssignedByServer':'").append(this.deviceIdAssignedByServer).append("'}");
        return str.toString();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdType() {
        return deviceIdType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getResolution() {
        return resolution;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getImsi() {
        return imsi;
    }

    public String getApplicationToken() {
        return applicationToken;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * These setters are private, so only the two reset methods write the fields they guard.
     */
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
            return deviceIdAssignedByServer;
	}

	public void setDeviceIdAssignedByServer(String deviceIdAssignedByServer) {
            this.deviceIdAssignedByServer = deviceIdAssignedByServer;
	}
}
