/*
 * Mutable holder for one event record. It has nine fields, each with a plain getter and setter
 * that store and return values unchanged, nulls included, plus a toString that joins all of them
 * in declaration order.
 */
package com.lenovo.lps.reaper.sdk.model;

/**
 * Has no equals or hashCode overrides, so two records with identical fields are still distinct
 * keys in hash-based collections.
 */
public final class EventRecord {
	private String  appKey;
	private String  sessionId;
	private String  deviceId;
	private int     dataType;
	/**
	 * Primitive, so an unset count is 0 and prints as 0 in toString.
	 */
	private int     sendCount;
	private String  extraInfo;
	private String  tag;
	private boolean  isSent;
	private String  payload;

	public final String getAppKey() {
		return appKey;
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final int getDataType() {
		return dataType;
	}

	public final void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public final int getSendCount() {
		return sendCount;
	}

	public final void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public final String getExtraInfo() {
		return extraInfo;
	}

	public final void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final boolean isSent() {
		return isSent;
	}

	public final void setSent(boolean isSent) {
		this.isSent = isSent;
	}

	public final String getPayload() {
		return payload;
	}

	public final void setPayload(String payload) {
		this.payload = payload;
	}

	@Override
	public final String toString() {
		// Fields are joined with "_" in a fixed order; a null field, the app key included, prints
		// as "null". Example: key "a", session "s", others unset gives
		// "a_s_null_0_0_null_null_false_null".
		StringBuilder sb = new StringBuilder(String.valueOf(getAppKey()));
		sb.append("_").append(getSessionId());
		sb.append("_").append(getDeviceId());
		sb.append("_").append(getDataType());
		sb.append("_").append(getSendCount());
		sb.append("_").append(getExtraInfo());
		sb.append("_").append(getTag());
		sb.append("_").append(isSent());
		// The payload comes last, so an underscore inside it cannot shift the earlier fields. An
		// underscore in any other string field, however, makes the joined form ambiguous to split.
		sb.append("_").append(getPayload());
		return sb.toString();
	}

}
