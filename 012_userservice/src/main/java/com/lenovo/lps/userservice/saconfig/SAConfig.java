/*
 * Holds one realm's service framework settings, and keeps the settings now in force in a static
 * slot. Most settings are kept twice: once as the text read from the remote properties, and once
 * as the object built from that text (a parsed ticket format, a Key, a memcached client).
 * SAConfigManager fills in these objects after the text setters run. A new config takes effect by
 * swapping the static slot to a fully built instance, so callers fetch currentConfig() once and
 * then use that one object.
 */
package com.lenovo.lps.userservice.saconfig;

import com.whalin.MemCached.MemCachedClient;
import com.lenovo.lps.userservice.ticket.TicketFormatIndeicator;

import java.security.Key;

/**
 * 服务框架配置
 *
 */
public class SAConfig {
	/**
	 * Null until SAConfigManager.applyNewConfig first runs, so currentConfig() can return null
	 * before that.
	 */
	private  static SAConfig config = null;
	public static SAConfig currentConfig() {return config;}
	/**
	 * Protected, so in the shown code only SAConfigManager in this package swaps the current
	 * config; callers already holding the old instance keep using it.
	 */
	protected static void setCurrentConfig(SAConfig _config) {config = _config;}

	private int realmId;// realmId
	private String realm; // local realm
	private int acceptCredentialType;
	private boolean realmEnabled;// realm 是否有效，
									 // enabled=1，为有效
	private String ticketformat; // ticket 格式
	private String ticketformat_pid; // pid ticket格式
	private String aesKeyValue; // aes 秘钥文本
	private String hmacKeyValue; // hmac秘钥文本
	
	/**
	 * Old HMAC key text kept beside the current one; OldHmacKey is built from it only when it is
	 * non-empty and a ticket format uses HMAC.
	 */
	private String OldHmacKeyValue; //老的Hmac值
	/**
	 * Stored as epoch milliseconds, whether the property held a millisecond count or date text in
	 * "yyyy-MM-dd HH:mm:ss" form; it stays zero when the property is absent or empty.
	 */
	private long OldHmacKeyDeadTime;//老的Hmac值的过期时间，单位为ms
	
	private String logoutHosts;// 用于登出通知的memcached机器列表
	private int fCategory;

	/**
	 * Set by initAllInstanceBean from ticketformat; it stays null until that runs, as do the Key
	 * and client fields below.
	 */
	private TicketFormatIndeicator ticketFormatIndeicator; // 对应ticketformat
	private TicketFormatIndeicator ticketFormatIndeicator_pid; // 对应ticketformat_pid
	private Key aesKey; // 对应aesKeyValue
	private Key hmacKey;// 对应hmacKeyValue
	private Key OldHmacKey;//对应OldHmacKeyValue
	/**
	 * Created only when online is true; its pool name is kept in saSockIOPoolName so the pool can
	 * be shut down by name once a newer config replaces this one.
	 */
	private MemCachedClient saMemCachedClient; // 对应此realm的memcached
												// client.

	private String saSockIOPoolName;
	
	/**
	 * realmAesKey is always built from this text, unlike the HMAC key, which depends on the ticket
	 * format.
	 */
	private String realmAesKeyValue;		//服务框架使用的加密key的文本形式
	private String oldRealmAesKeyValue;	//服务框架使用的老的加密key的文本形式
	/**
	 * Epoch milliseconds, parsed the same way as OldHmacKeyDeadTime.
	 */
	private long   oldRealmAesDeadTime;	//服务框架使用的老的加密key的过期时间
	private Key    realmAesKey;			//服务框架使用的加密key
	private Key    oldRealmAesKey;		//服务框架使用的老加密key
	
	
	public String getRealmAesKeyValue() {
		return realmAesKeyValue;
	}

	public void setRealmAesKeyValue(String realmAesKeyValue) {
		this.realmAesKeyValue = realmAesKeyValue;
	}

	public String getOldRealmAesKeyValue() {
		return oldRealmAesKeyValue;
	}

	public void setOldRealmAesKeyValue(String oldRealmAesKeyValue) {
		this.oldRealmAesKeyValue = oldRealmAesKeyValue;
	}

	public long getOldRealmAesDeadTime() {
		return oldRealmAesDeadTime;
	}

	public void setOldRealmAesDeadTime(long oldRealmAesDeadTime) {
		this.oldRealmAesDeadTime = oldRealmAesDeadTime;
	}

	public Key getRealmAesKey() {
		return realmAesKey;
	}

	public void setRealmAesKey(Key realmAesKey) {
		this.realmAesKey = realmAesKey;
	}

	public Key getOldRealmAesKey() {
		return oldRealmAesKey;
	}

	public void setOldRealmAesKey(Key oldRealmAesKey) {
		this.oldRealmAesKey = oldRealmAesKey;
	}

	/**
	 * Defaults to true, and loadRemoteConfig passes true; when false, initAllInstanceBean skips
	 * creating the memcached pool and client.
	 */
	private boolean online = true; //是否创建memcached client
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public MemCachedClient getSaMemCachedClient() {
		return saMemCachedClient;
	}
	public TicketFormatIndeicator getTicketFormatIndeicator() {
		return ticketFormatIndeicator;
	}
	
	public TicketFormatIndeicator getTicketFormatIndeicator_pid() {
		return ticketFormatIndeicator_pid;
	}

	public Key getAesKey() {
		return aesKey;
	}
	public Key getHmacKey() {
		return hmacKey;
	}
	public int getRealmId() {
		return realmId;
	}
	protected void setRealmId(int realmId) {
		this.realmId = realmId;
	}
	public String getRealm() {
		return realm;
	}
	protected void setRealm(String realm) {
		this.realm = realm;
	}
	
	/**
	 * The raw text getters are protected because, in the shown code, only SAConfigManager reads
	 * them to build the derived objects or to print them.
	 */
	protected String getTicketformat() {
		return ticketformat;
	}
	protected void setTicketformat(String ticketformat) {
		this.ticketformat = ticketformat;
	}
	protected String getTicketformat_pid(){
		return ticketformat_pid;
	}
	protected void setTicketformat_pid(String ticketformat){
		this.ticketformat_pid = ticketformat;
	}
	protected String getAesKeyValue() {
		return aesKeyValue;
	}
	protected void setAesKeyValue(String aesKeyValue) {
		this.aesKeyValue = aesKeyValue;
	}
	protected String getHmacKeyValue() {
		return hmacKeyValue;
	}
	protected void setHmacKeyValue(String hmacKeyValue) {
		this.hmacKeyValue = hmacKeyValue;
	}
	protected String getLogoutHosts() {
		return logoutHosts;
	}
	protected void setLogoutHosts(String logoutHosts) {
		this.logoutHosts = logoutHosts;
	}
	protected String getSaSockIOPoolName() {
		return saSockIOPoolName;
	}
	protected void setSaSockIOPoolName(String saSockIOPoolName) {
		this.saSockIOPoolName = saSockIOPoolName;
	}
	protected void setTicketFormatIndeicator(
			TicketFormatIndeicator ticketFormatIndeicator) {
		this.ticketFormatIndeicator = ticketFormatIndeicator;
	}
        
	protected void setTicketFormatIndeicator_pid(TicketFormatIndeicator ticketFormatIndeicator){
        	this.ticketFormatIndeicator_pid = ticketFormatIndeicator;
    	}
	protected void setAesKey(Key aesKey) {
		this.aesKey = aesKey;
	}
	protected void setHmacKey(Key hmacKey) {
		this.hmacKey = hmacKey;
	}
	protected void setSaMemCachedClient(MemCachedClient saMemCachedClient) {
		this.saMemCachedClient = saMemCachedClient;
	}
	public int getAcceptCredentialType() {
		return acceptCredentialType;
	}
	protected void setAcceptCredentialType(int acceptCredentialType) {
		this.acceptCredentialType = acceptCredentialType;
	}
	public int getFCategory() {
		return fCategory;
	}
	protected void setFCategory(int category) {
		fCategory = category;
	}
	/**
	 * True only when the enabled property was exactly "1"; any other value, or a missing one,
	 * gives false.
	 */
	public boolean isRealmEnabled() {
		return realmEnabled;
	}
	public void setRealmEnabled(boolean realmEnabled) {
		this.realmEnabled = realmEnabled;
	}
	public String getOldHmacKeyValue() {
		return OldHmacKeyValue;
	}
	public void setOldHmacKeyValue(String oldHmacKeyValue) {
		OldHmacKeyValue = oldHmacKeyValue;
	}
	public long getOldHmacKeyDeadTime() {
		return OldHmacKeyDeadTime;
	}
	public void setOldHmacKeyDeadTime(long oldHmacKeyDeadTime) {
		OldHmacKeyDeadTime = oldHmacKeyDeadTime;
	}
	public Key getOldHmacKey() {
		return OldHmacKey;
	}
	public void setOldHmacKey(Key oldHmacKey) {
		OldHmacKey = oldHmacKey;
	}
	
}
