/*
 * Mutable holder shared by both ticket formats. It carries the legacy fields written into a "B"
 * data part, the Z-only fields (client type, password time, data map, iv, alg, type) and parse
 * results such as hmacData and noSignatureData. Constants name the two versions, the key=value
 * section keys used by TicketGenerator, and single-letter Z data keys. Apart from isExpired, every
 * member is a plain field accessor.
 */
package com.lenovo.lps.userservice.ticket;

import java.util.Map;

public class TicketInfo {

	public static final String VERSION_B = "B";
	
	/**
	 * 新的token版本
	 */
	public static final String VERSION_Z = "Z";

	/**
	 * pid, did, sid and dt are the key names in a B ticket's key=value section; getOtherDataValue
	 * looks each one up followed by '='.
	 */
	public static final String Key_BindPid = "pid";

	public static final String Key_DeviceID = "did";
	
	public static final String Key_SessionID = "sid";
	

	public static final String Key_DeviceIdType = "dt";
	
	/**
	 * 用户ID(userId)
	 */
	public static final String Z_DATA_USERID = "a";
	
	/**
	 * 客户端类型
	 */
	public static final String Z_DATA_CLIENT_TYPE = "b";
	
	/**
	 * account类型
	 */
	public static final String Z_DATA_CATEGORY = "c";
	
	/**
	 * realm
	 */
	public static final String Z_DATA_REALM = "d";
	
	/**
	 * sessionid
	 */
	public static final String Z_DATA_SESSIONID = "e";
	
	/**
	 * 签发时间戳(long)
	 */
	public static final String Z_DATA_TS = "h";
	
	/**
	 * 指定有效时间
	 */
	public static final String Z_DATA_TTL = "i";
	
	/**
	 * 密码验证时间戳
	 */
	public static final String Z_DATA_VTS = "j";
	
	/**
	 * imei
	 */
	public static final String Z_DATA_DEVICEID = "o";
	
	/**
	 * imei的类型
	 */
	public static final String Z_DATA_DEVICEIDTYPE = "p";
	
	/**
	 * pid
	 */
	public static final String Z_DATA_BINDPID = "q";

	public static final int CLIENT_CS = 2;
	public static final int CLIENT_BS = 1;
	
	/**
	 * parseTGT accepts only TYPE_TGT, so a service ticket cannot pass as a TGT.
	 */
	public static final int TYPE_TGT = 1;
	public static final int TYPE_ST = 0;
	
	private byte[] internal;
	
	/**
	 * pid 形式的token
	 */
	private long bindPid;
	
	/**
	 * imei 形式的token
	 */
	private String deviceId;
	
	/**
	 * 类型
	 */
	private String deviceIdType;
	
	/**
	 * Milliseconds from System.currentTimeMillis, stamped by getDataPart when a B ticket is built.
	 */
	private long issueDate;

	/**
	 * Seconds, as isExpired multiplies it by 1000.
	 */
	private int ttl;

	/**
	 * In a B ticket this is exactly 16 bytes, at offsets 25 to 40 of the data part.
	 */
	private byte[] randomData;
	
	/**
	 * parseTGT recomputes the HMAC over noSignatureData and compares it with this value.
	 */
	private byte[] hmacData;
	
	private byte[] noSignatureData;

	private String value;

	private String realm;
	/**
	 * 存放realm对应的 Pid
	 */
	private int realmPid;
	
	/**
	 * Category 2 picks the realm's IMEI ttl and its pid random-data flag in TicketGenerator.
	 */
	private int category;
	private long userId;


	
	/**
	 * data域，存放特例用户属性
	 */
	private Map data;
	
	/**
	 * Pwd有效期
	 */
	private int passwordTime;
	
	/**
	 * Defaults to CLIENT_CS, so B tickets, which never store a client type, report 2 after
	 * parsing.
	 */
	private int clientType = CLIENT_CS;
	
	private String ts;
	
	private String sessionId;
	
	/**
	 * "B" or "Z", matching VERSION_B and VERSION_Z.
	 */
	private String version;
	
	private String smallVersion;
	
	private byte[] iv;
	
	private long vts;
	/**
	 * 加密算法
	 */
	private int alg;
	
	private int type;
	public byte[] getNoSignatureData() {
		return noSignatureData;
	}

	public void setNoSignatureData(byte[] noSignatureData) {
		this.noSignatureData = noSignatureData;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getInternal() {
		return internal;
	}

	public void setInternal(byte[] internal) {
		this.internal = internal;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public int getPasswordTime() {
		return passwordTime;
	}

	public void setPasswordTime(int passwordTime) {
		this.passwordTime = passwordTime;
	}

	public Map getData() {
		return data;
	}

	public void setData(Map data) {
		this.data = data;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSmallVersion() {
		return smallVersion;
	}

	public void setSmallVersion(String smallVersion) {
		this.smallVersion = smallVersion;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public long getVts() {
		return vts;
	}

	public void setVts(long vts) {
		this.vts = vts;
	}

	public int getAlg() {
		return alg;
	}

	public void setAlg(int alg) {
		this.alg = alg;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public int getRealmPid() {
		return realmPid;
	}

	public void setRealmPid(int realmPid) {
		this.realmPid = realmPid;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(long issueDate) {
		this.issueDate = issueDate;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public byte[] getRandomData() {
		return randomData;
	}

	public void setRandomData(byte[] randomData) {
		this.randomData = randomData;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceID) {
		this.deviceId = deviceID;
	}

	public byte[] getHmacData() {
		return hmacData;
	}

	public void setHmacData(byte[] hmacData) {
		this.hmacData = hmacData;
	}

	// ttl is in seconds
	public boolean isExpired() {
		// 1000l makes the product long, so a large ttl cannot overflow int. For example, issueDate
		// 1,000,000 with ttl 3600 expires after 4,600,000. The test is strict, so the ticket still
		// counts as valid at exactly that instant.
		return System.currentTimeMillis() > issueDate + 1000l * ttl;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRealm() {
		return realm;
	}

	public long getBindPid() {
		return bindPid;
	}

	public void setBindPid(long pid) {
		this.bindPid = pid;
	}

	public String getDeviceIdType() {
		return deviceIdType;
	}

	public void setDeviceIdType(String deviceIdType) {
		this.deviceIdType = deviceIdType;
	}

}
