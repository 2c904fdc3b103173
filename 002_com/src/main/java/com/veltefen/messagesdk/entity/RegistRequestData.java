/*
 * Write-only data block of the register request. It holds cpid, the id-file values cid, serviceId
 * and mtoken, uid and the package name, and no field has a getter.
 */
package com.veltefen.messagesdk.entity;

public class RegistRequestData {
	private String cpid;
	private String cid;
	private String serviceId;
	private String uid;
	private String packageName;
	private String mtoken;

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setMtoken(String mtoken) {
		this.mtoken = mtoken;
	}
}
