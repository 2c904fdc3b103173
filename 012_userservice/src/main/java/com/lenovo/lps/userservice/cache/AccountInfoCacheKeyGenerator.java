package com.lenovo.lps.userservice.cache;

/**
 * USS cache key generator
 * 
 */
public class AccountInfoCacheKeyGenerator {
	/**
	 * key prefix for account info cache
	 */
	private static final String PREFIX = "USS.AI";

	/**
	 * Generate user info cache key
	 * @param userid
	 * @param sessionId
	 * @param type
	 * @return
	 */
	public static String genKey(long userid, String sessionId, String type) {
		// The prefix is followed directly by the id with no separator, so user 42, session "s1",
		// type "DeviceInfo" gives "USS.AI42_s1_DeviceInfo".
		StringBuffer buf = new StringBuffer(PREFIX);

		buf.append(String.valueOf(userid)).append('_').append(sessionId).append(
				'_').append(type);
		return buf.toString();
	}
	
	public static String genUserNameKey(long userid) {
		// Uses an "_UN_" separator, so these keys do not take the same form as genKey keys.
		return PREFIX + "_UN_" + userid;
	}
}
