/*
 * Holds a client's device details and caps string fields as they are set: trimStr cuts by
 * character count, while fixByte cuts until the UTF-8 encoding fits a byte limit. Only the setters
 * that call one of these apply a cap; osversion, androidid, deviceIdType and the dates are stored
 * unchanged.
 */
package com.lenovo.lps.userservice.model;

import java.util.Date;
import java.util.List;

public class ClientInfo {

	private long id;
	
	private String deviceCategory;
	
	private String deviceId;
	
	private String deviceIdType;
	
	private String deviceVendor;
	
	private String deviceFamily;
	
	private String deviceModel;
	
	private String source; 
	
	private String extraInfo; 
	
	private String imsi; 
	
	private String androidid; 
	
	private String osversion;
	
	private Date productionDate; 
	
	private Date unpackDate; 
	
	private int verifystatus;
	/**
	 * isPc starts false and clientType starts at 2 until their setters change them.
	 */
	private boolean isPc = false ;
	private int clientType = 2;

	private List<String> requestParameterName;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public List<String> getRequestParameterName() {
		return requestParameterName;
	}

	public void setRequestParameterName(List<String> requestParameterName) {
		this.requestParameterName = requestParameterName;
	}

	public boolean isPc() {
		return isPc;
	}

	public void setPc(boolean isPc) {
		this.isPc = isPc;
	}

	public String getOsversion() {
		return osversion;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public Date getUnpackDate() {
		return unpackDate;
	}

	public void setUnpackDate(Date unpackDate) {
		this.unpackDate = unpackDate;
	}

	public int getVerifystatus() {
		return verifystatus;
	}

	public void setVerifystatus(int verifystatus) {
		this.verifystatus = verifystatus;
	}

	public String getAndroidid() {
		return androidid;
	}

	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		// The IMSI is capped at 20 UTF-8 bytes rather than 20 characters, so multi-byte text keeps
		// fewer characters.
		this.imsi = fixByte(imsi, 20);
	}

	public String getDeviceCategory() {
		return deviceCategory;
	}

	public void setDeviceCategory(String deviceCategory) {
		this.deviceCategory = trimStr(deviceCategory, 10);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		// The device id gets the same byte cap, with a 50-byte limit.
		this.deviceId = fixByte(deviceId, 50);
	}

	public String getDeviceIdType() {
		return deviceIdType;
	}

	public void setDeviceIdType(String deviceIdType) {
		this.deviceIdType = deviceIdType;
	}

	public String getDeviceVendor() {
		return deviceVendor;
	}

	public void setDeviceVendor(String deviceVendor) {
		this.deviceVendor = trimStr(deviceVendor, 20);
	}

	public String getDeviceFamily() {
		return deviceFamily;
	}

	public void setDeviceFamily(String deviceFamily) {
		this.deviceFamily = trimStr(deviceFamily, 20);
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = trimStr(deviceModel, 20);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = trimStr(source, 200);
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = trimStr(extraInfo, 200);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Returns null unchanged; otherwise keeps at most maxLength characters, e.g. a 12-character
	 * category with limit 10 keeps its first 10.
	 */
	private static String trimStr(String str, int maxLength) {
		if (str == null) {
			return str;
		}
		if (str.length() > maxLength) {
			return str.substring(0, maxLength);
		} else {
			return str;
		}
	}

	/**
	 * Null passes through. The first cut to maxByte characters bounds the loop, since every
	 * character takes at least one UTF-8 byte.
	 */
	private static String fixByte(String str, int maxByte) {
		if (str == null) {
			return str;
		}
		if (str.length() > maxByte) {
			str = str.substring(0, maxByte);
		}
		try {
			// Drops one trailing character per pass until the byte count fits; e.g. with limit 20
			// and twenty 3-byte characters, 60 bytes shrink to 6 characters of 18 bytes.
			while(str.getBytes("utf-8").length > maxByte){
				str = str.substring(0,str.length()-1);
			}
		}catch(Exception ee){
			// The fallback uses half the byte limit as a character count.
			str = str.substring(0,maxByte/2);
		}
		return str ;
	}
}
