/*
 * A device-registered user account implementing User, storing identity, deletion state and the
 * device details recorded at registration. Several User members are fixed: binding reads 1,
 * verified and bindPid read -1, cb and realName read null, and their setters discard the argument.
 * The rest store or return a field as given, with no trimming or checks.
 */
package com.lenovo.lps.userservice.model;

import com.lenovo.lps.userservice.authentication.principal.User;

import java.util.Date;

public class IMEIUser implements User {

	private static final long serialVersionUID = -5202424111018372549L;

	/**
	 * id, deviceId and registerDeviceId are separate fields; setting one never changes another.
	 */
	private long id;
	private String deviceId;
	private String userName;
	private Date registerDate;
	private Date deletedDate;
	private int deleteReason;
	private int deleted;
	private int accountType;
	/**
	 * The source address is held as a long; this class does no conversion on it.
	 */
	private long registerSourceIp;
	private Date firstClientLoginDate;
	private int enabled;
	private String registerDeviceId;
	private String registerDeviceIdType;
	private String registerDeviceCategory;
	private String registerDeviceVendor;
	private String registerDeviceFamily;
	private String registerDeviceModel;
	private String registerImsi;
	private String registerExtraInfo;
	private String registerSource;
	private String registerOsVersion;
	private Date productionDate;
	private Date unpackDate;
	private int  verifyStatus;
	/**
	 * isPc starts false; the int flags such as deleted and enabled start at 0 until set.
	 */
	private boolean isPc = false;
	private String password;

	/**
	 * The register-prefixed fields share names with ClientInfo fields but are stored as given,
	 * without its length caps.
	 */
	public String getRegisterOsVersion() {
		return registerOsVersion;
	}

	public void setRegisterOsVersion(String registerOsVersion) {
		this.registerOsVersion = registerOsVersion;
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

	public int getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public boolean isPc() {
		return isPc;
	}

	public void setPc(boolean isPc) {
		this.isPc = isPc;
	}

	public String getRegisterDeviceCategory() {
		return registerDeviceCategory;
	}

	public void setRegisterDeviceCategory(String registerDeviceCategory) {
		this.registerDeviceCategory = registerDeviceCategory;
	}

	public String getRegisterDeviceVendor() {
		return registerDeviceVendor;
	}

	public void setRegisterDeviceVendor(String registerDeviceVendor) {
		this.registerDeviceVendor = registerDeviceVendor;
	}

	public String getRegisterDeviceFamily() {
		return registerDeviceFamily;
	}

	public void setRegisterDeviceFamily(String registerDeviceFamily) {
		this.registerDeviceFamily = registerDeviceFamily;
	}

	public String getRegisterDeviceModel() {
		return registerDeviceModel;
	}

	public void setRegisterDeviceModel(String registerDeviceModel) {
		this.registerDeviceModel = registerDeviceModel;
	}

	public String getRegisterImsi() {
		return registerImsi;
	}

	public void setRegisterImsi(String registerImsi) {
		this.registerImsi = registerImsi;
	}

	public String getRegisterExtraInfo() {
		return registerExtraInfo;
	}

	public void setRegisterExtraInfo(String registerExtraInfo) {
		this.registerExtraInfo = registerExtraInfo;
	}

	public String getRegisterSource() {
		return registerSource;
	}

	public void setRegisterSource(String registerSource) {
		this.registerSource = registerSource;
	}

	/**
	 * Static accessor exposing the serialization constant declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getRegisterDeviceIdType() {
		return registerDeviceIdType;
	}

	public void setRegisterDeviceIdType(String registerDeviceIdType) {
		this.registerDeviceIdType = registerDeviceIdType;
	}
	
	public long getRegisterSourceIp() {
		return registerSourceIp;
	}

	public void setRegisterSourceIp(long registerSourceIp) {
		this.registerSourceIp = registerSourceIp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAccountType() {
		return accountType;
	}

	/**
	 * The parameter is named credentialType but the value lands in accountType, which
	 * getAccountType returns.
	 */
	public void setAccountType(int credentialType) {
		this.accountType = credentialType;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	public Date getDeletedDate() {
		return deletedDate;
	}

	public void setDeletedDate(Date deletedDate) {
		this.deletedDate = deletedDate;
	}

	/**
	 * Always 1, whatever setBinded received.
	 */
	public int getBinded() {
		return 1;
	}

	/**
	 * Empty body: the argument is discarded, so getBinded stays 1.
	 */
	public void setBinded(int binded) {

	}

	public int getEnabled() {
		return enabled;
	}

	public Date getFirstClientLoginDate() {
		return firstClientLoginDate;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public void setFirstClientLoginDate(Date firstClientLoginDate) {
		this.firstClientLoginDate = firstClientLoginDate;
	}

	/**
	 * deleteReason and deletedDate are independent of deleted; nothing here sets one from another.
	 */
	public int getDeleteReason() {
		return deleteReason;
	}

	public void setDeleteReason(int deleteReason) {
		this.deleteReason = deleteReason;
	}

	public String getRegisterDeviceId() {
		return this.registerDeviceId;
	}

	public void setRegisterDeviceId(String registerDeviceId) {
		this.registerDeviceId = registerDeviceId;
	}

	/**
	 * The password is returned exactly as set; this class does no hashing or comparison.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String pwd) {
		this.password = pwd;
	}

	/**
	 * Always -1; setVerified below ignores its argument, so no verified state is stored.
	 */
	@Override
	public int getVerified() {
		return -1;
	}

	@Override
	public void setVerified(int verified) {

	}

	/**
	 * deviceId here has no length cap, unlike the ClientInfo setter that limits it to 50 UTF-8
	 * bytes.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Always -1, with setBindPid ignoring its argument.
	 */
	@Override
	public long getBindPid() {
		return -1l;
	}

	@Override
	public void setBindPid(long bindPid) {

	}
	/**
	 * Returns null regardless of setCb calls.
	 */
	@Override
	public String getCb() {
		return null;
	}

	/**
	 * Returns null regardless of setRealName calls.
	 */
	@Override
	public String getRealName() {
		return null;
	}

	/**
	 * Both setters here are empty, so callers cannot store a cb or real name on this type.
	 */
	@Override
	public void setCb(String cb) {
	}

	@Override
	public void setRealName(String realName) {
	}
	
	
}
