/*
 * Immutable holder for the three values of the id file, kept in the order cid, serviceId, mtoken;
 * every field is final and set once in the constructor.
 */
package com.veltefen.messagesdk.entity;

/** The cloud instance's id file: "cid,serviceId,mtoken". */
public class CidInfo {
	private final String cid;
	private final String serviceId;
	private final String mtoken;

	public CidInfo(String cid, String serviceId, String mtoken) {
		this.cid = cid;
		this.serviceId = serviceId;
		this.mtoken = mtoken;
	}

	public String getCid() {
		return cid;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getMtoken() {
		return mtoken;
	}
}
