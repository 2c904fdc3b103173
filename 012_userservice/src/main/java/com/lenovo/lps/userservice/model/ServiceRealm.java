/*
 * Holds one service realm's settings: token lifetimes, flag integers, keys in string and Key form,
 * and current-plus-old key pairs with accompanying dates. Only supports holds logic, testing
 * acceptCredentialsType as a bit mask; every other member stores or returns its field. String keys
 * and their Key counterparts are set independently, so a caller changing one must change the other
 * itself.
 */
package com.lenovo.lps.userservice.model;

import java.security.Key;
import java.util.Date;

public class ServiceRealm {

	private static final long serialVersionUID = -404495112527529051L;

	private long id;

	private String realm;

	private int fCategory;

	private String description;

	/**
	 * Bit mask read by supports; each credential type is matched as a set of bits.
	 */
	private int acceptCredentialsType;

	private int encode;

	private int ttl;
	/**
	 * ttl and ttlImei are separate settings; this class picks neither by itself.
	 */
	private int ttlImei;

	private int fEncryption;

	private int randomDataCheck;
	
	private int randomDataCheckPid;

	private int fValidation;

	private String validationKey;

	private String pollPassword;

	private Date lastModified;

	private int enabled;

	/**
	 * The previous validation key sits beside the current one with its own date field; nothing
	 * here compares that date to the clock.
	 */
	private String oldValidationKey;

	private Date oldValidationKeyDeadTime;
	private Date oldEncryptKeyDeadIime;

	/**
	 * Setting validationKey does not update hmacKey, nor does oldValidationKey update oldHmacKey.
	 */
	private Key hmacKey;
	
	private Key oldHmacKey;

	private int doFilter;

	private String webLenovoidSupported;

	private String authenUrlId;

	private String authenUrl;

	private String beSrp;
	
	/**
	 * tokenVersion and passwordTime are plain integers stored without range checks.
	 */
	private int tokenVersion;
	
	private int passwordTime;
	
	/**
	 * getLogo returns this same array, so a caller's writes to it change the stored logo.
	 */
	private byte[] logo;
	
	private String cburlPattern;
	
	/**
	 * The o-prefixed fields hold a second encrypt key in string and Key form, alongside
	 * oldEncryptKeyDeadIime; setEncryptKey never fills encryptAesKey.
	 */
	private String encryptKey;
	private String oEncryptKey;
	private Key encryptAesKey;
	private Key oEncryptAesKey;

	public Date getOldEncryptKeyDeadIime() {
		return oldEncryptKeyDeadIime;
	}

	public void setOldEncryptKeyDeadIime(Date oldEncryptKeyDeadIime) {
		this.oldEncryptKeyDeadIime = oldEncryptKeyDeadIime;
	}

	public int getPasswordTime() {
		return passwordTime;
	}

	public void setPasswordTime(int passwordTime) {
		this.passwordTime = passwordTime;
	}

	public int getTokenVersion() {
		return tokenVersion;
	}

	public void setTokenVersion(int tokenVersion) {
		this.tokenVersion = tokenVersion;
	}

	public byte[] getLogo() {
		return logo;
	}

	public void setLogo(byte[] logo) {
		this.logo = logo;
	}

	public String getCburlPattern() {
		return cburlPattern;
	}

	public void setCburlPattern(String cburlPattern) {
		this.cburlPattern = cburlPattern;
	}

	public Key getEncryptAesKey() {
		return encryptAesKey;
	}

	public void setEncryptAesKey(Key encryptAesKey) {
		this.encryptAesKey = encryptAesKey;
	}

	public Key getoEncryptAesKey() {
		return oEncryptAesKey;
	}

	public void setoEncryptAesKey(Key oEncryptAesKey) {
		this.oEncryptAesKey = oEncryptAesKey;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public String getoEncryptKey() {
		return oEncryptKey;
	}

	public void setoEncryptKey(String oEncryptKey) {
		this.oEncryptKey = oEncryptKey;
	}

	public String getWebLenovoidSupported() {
		return webLenovoidSupported;
	}

	public void setWebLenovoidSupported(String webLenovoidSupported) {
		this.webLenovoidSupported = webLenovoidSupported;
	}

	public String getAuthenUrlId() {
		return authenUrlId;
	}

	public void setAuthenUrlId(String authenUrlId) {
		this.authenUrlId = authenUrlId;
	}

	public String getAuthenUrl() {
		return authenUrl;
	}

	public void setAuthenUrl(String authenUrl) {
		this.authenUrl = authenUrl;
	}

	public String getBeSrp() {
		return beSrp;
	}

	public void setBeSrp(String beSrp) {
		this.beSrp = beSrp;
	}

	public int getDoFilter() {
		return doFilter;
	}

	public void setDoFilter(int doFilter) {
		this.doFilter = doFilter;
	}

	public Key getHmacKey() {
		return hmacKey;
	}

	public void setHmacKey(Key hmacKey) {
		this.hmacKey = hmacKey;
	}

	public int getAcceptCredentialsType() {
		return acceptCredentialsType;
	}

	public void setAcceptCredentialsType(int acceptCredentialsType) {
		this.acceptCredentialsType = acceptCredentialsType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	/**
	 * Returns true only when every bit of credtType is set in the mask. With a mask of 5, type 4
	 * gives 5 & 4 = 4 and passes, type 2 gives 0 and fails, type 6 gives 4, not 6, and fails; a
	 * type of 0 always passes.
	 */
	public boolean supports(int credtType) {
		if ((this.acceptCredentialsType & credtType) == credtType)
			return true;
		else
			return false;
	}

	public int getFCategory() {
		return this.fCategory;
	}

	/**
	 * The setter's parameter is named category, but it fills fCategory.
	 */
	public void setFCategory(int category) {
		this.fCategory = category;
	}

	public int getEncode() {
		return encode;
	}

	public void setEncode(int encode) {
		this.encode = encode;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}
	
	public int getTtlImei() {
		return ttlImei;
	}

	public void setTtlImei(int ttlImei) {
		this.ttlImei = ttlImei;
	}

	public int getFEncryption() {
		return fEncryption;
	}

	/**
	 * Like setFCategory and setFValidation, the parameter name drops the f, but the value lands in
	 * fEncryption.
	 */
	public void setFEncryption(int encryption) {
		this.fEncryption = encryption;
	}

	public int getFValidation() {
		return fValidation;
	}

	public void setFValidation(int validation) {
		this.fValidation = validation;
	}

	public String getValidationKey() {
		return validationKey;
	}

	public void setValidationKey(String validationKey) {
		this.validationKey = validationKey;
	}

	public String getPollPassword() {
		return pollPassword;
	}

	public void setPollPassword(String pollPassword) {
		this.pollPassword = pollPassword;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public int getRandomDataCheck() {
		return randomDataCheck;
	}

	public void setRandomDataCheck(int randomDataCheck) {
		this.randomDataCheck = randomDataCheck;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	/**
	 * randomDataCheckPid is a separate flag from randomDataCheck; setting one leaves the other as
	 * it was.
	 */
	public int getRandomDataCheckPid() {
		return randomDataCheckPid;
	}

	public void setRandomDataCheckPid(int randomDataCheckPid) {
		this.randomDataCheckPid = randomDataCheckPid;
	}

	public String getOldValidationKey() {
		return oldValidationKey;
	}

	public void setOldValidationKey(String oldValidationKey) {
		this.oldValidationKey = oldValidationKey;
	}

	public Date getOldValidationKeyDeadTime() {
		return oldValidationKeyDeadTime;
	}

	public Key getOldHmacKey() {
		return oldHmacKey;
	}

	public void setOldHmacKey(Key oldHmacKey) {
		this.oldHmacKey = oldHmacKey;
	}

	/**
	 * This setter pairs with getOldValidationKeyDeadTime above; the date is stored as given, with
	 * no check against the key.
	 */
	public void setOldValidationKeyDeadTime(Date oldValidationKeyDeadTime) {
		this.oldValidationKeyDeadTime = oldValidationKeyDeadTime;
	}
	
}
