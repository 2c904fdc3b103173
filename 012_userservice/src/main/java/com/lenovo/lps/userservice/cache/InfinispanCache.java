package com.lenovo.lps.userservice.cache;

import com.lenovo.lps.userservice.saconfig.SAConfig;
import com.lenovo.lps.userservice.serveragent.user.impl.DeviceInfo;
import com.lenovo.lps.userservice.ticket.policy.support.Base64Encoder;

import java.util.concurrent.TimeUnit;

import org.infinispan.Cache;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;

/**
 * Infinispan cache wrapper
 * 
 */
public class InfinispanCache {
	/**
	 * Selects the device family
	 */
	public static final int DeviceInfo_DeviceFamily = 0;

	/**
	 * Selects the device vendor
	 */
	public static final int DeviceInfo_DeviceVendor = 1;

	/**
	 * Selects the device model
	 */
	public static final int DeviceInfo_DeviceModel = 2;

	/**
	 * Selects the Android id
	 */
	public static final int DeviceInfo_AndroidID = 3;

	public static final int UserName = 100;

	private static final Base64Encoder base64Encoder = new Base64Encoder();

	@SuppressWarnings("deprecation")
	private static EmbeddedCacheManager manager = new DefaultCacheManager();
	@SuppressWarnings("unchecked")
	private static Cache cache = manager.getCache();

	/**
	 * Put an item into cache
	 * 
	 * @param key
	 * @param di
	 * @param nSecond
	 *            time to live in seconds
	 */
	@SuppressWarnings("unchecked")
	static public void put(Object key, DeviceInfo di, int nSecond) {
		// The entry expires nSecond seconds after it is written, whatever the reads in between.
		cache.put(key, di, nSecond, TimeUnit.SECONDS);
	}

	/**
	 * Put an item into cache
	 * 
	 * @param key
	 * @param value
	 * @param nSecond
	 *            time to live in seconds
	 */
	@SuppressWarnings("unchecked")
	static public void put(Object key, String value, int nSecond) {
		cache.put(key, value, nSecond, TimeUnit.SECONDS);
	}

	/**
	 * Parses family;vendor;model;androidId, each part Base64-encoded.
	 * 
	 * @param value
	 * @return
	 */
	public static DeviceInfo wrapDeviceInfo(String value) {
		DeviceInfo di = new DeviceInfo();
		if (value == null) {
			return di;
		}
		try {
			String[] ss = value.split(";");
			// String.split always returns at least one element, so index 0 is present even for an
			// empty input.
			di.setDeviceFamily(fromBase64(ss[0]));
			if (ss.length > 1) {
				di.setDeviceVendor(fromBase64(ss[1]));
			}
			if (ss.length > 2) {
				di.setDeviceModel(fromBase64(ss[2]));
			}
			if (ss.length > 3) {
				di.setAndroidid(fromBase64(ss[3]));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return di;
	}

	/**
	 * Retrieve an item from cache
	 * 
	 * @param key
	 *            key in cache
	 */
	static public Object get(Object key) {
		return cache.get(key);
	}

	/**
	 * Decodes a Base64 string as UTF-8.
	 * 
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static String fromBase64(String s) throws Exception {
		// Empty and null parts both come back as null, so "a;;b" leaves the vendor unset.
		if (s == null || s.length() < 1) {
			return null;
		}
		return new String(base64Encoder.decode(s), "utf-8");
	}

	/**
	 * Reads the local cache first, then on a miss falls back to the shared memcached copy when
	 * online, and keeps that result locally for 300 seconds.
	 */
	public static String get(long id, String sessionId, int type) {
		String key = getUssKey(id, sessionId, "DeviceInfo");
		DeviceInfo v = (DeviceInfo) InfinispanCache.get(key);
		if (v == null && SAConfig.currentConfig().isOnline()) {
			String memKey = AccountInfoCacheKeyGenerator
					.genKey(id, sessionId, "DeviceInfo");
			String memcacheValue = (String) SAConfig.currentConfig()
					.getSaMemCachedClient().get(memKey);
			// A missing memcached entry still produces an empty DeviceInfo, which is cached, so
			// later lookups return null fields for up to 300 seconds without querying memcached
			// again.
			v = InfinispanCache.wrapDeviceInfo(memcacheValue);
			InfinispanCache.put(key, v, 300);
		}
		if (v == null) {
			return null;
		}
		switch (type) {
		case DeviceInfo_DeviceFamily:
			return v.getDeviceFamily();
		case DeviceInfo_DeviceVendor:
			return v.getDeviceVendor();
		case DeviceInfo_DeviceModel:
			return v.getDeviceModel();
		case DeviceInfo_AndroidID:
			return v.getAndroidid();
		}
		// A type outside the four DeviceInfo selectors returns null.
		return null;
	}

	/**
	 * Remove an item from cache
	 * 
	 * @param key
	 */
	static public void remove(Object key) {
		cache.remove(key);
	}

	/**
	 * Local key layout: "USS" + type + id + "." + sessionId, for example "USSDeviceInfo42.s1".
	 */
	private static String getUssKey(long id, String sessionId, String type) {
		StringBuffer sb = new StringBuffer("USS");
		sb.append(type);
		sb.append(id);
		sb.append(".");
		sb.append(sessionId);
		return sb.toString();
	}

	public static String getUsername(long id) {
		// The literal "name" stands in the session slot, giving keys like "USSUser42.name".
		String key = getUssKey(id, "name", "User");

		String name = (String) InfinispanCache.get(key);
		if (name == null && SAConfig.currentConfig().isOnline()) {
			String memKey = AccountInfoCacheKeyGenerator.genUserNameKey(id);
			name = (String) SAConfig.currentConfig().getSaMemCachedClient()
					.get(memKey);
			// Infinispan refuses null values, so only a found name is kept.
			if (name != null)
				InfinispanCache.put(key, name, 300);
		}
		return name;
	}
}
