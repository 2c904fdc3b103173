/*
 * Reads a user's logout record for one device from the configured memcached client and parses it
 * into a LogoutTGT; when the configuration is offline it returns null without a lookup.
 */
package com.lenovo.lps.userservice.cache;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.saconfig.SAConfig;
import com.lenovo.lps.userservice.ticket.LogoutTGT;

/**
 * USS-SA cache access
 * 
 */
public class SALogoutCache {
	private static Log log = Log.getInstance(SALogoutCache.class);

	/**
	 * key prefix for logout cache
	 */
	public static final String PREFIX = "USS.LogOut";

	public static LogoutTGT getLogoutTGT(long userid, String deviceId) {
		if (SAConfig.currentConfig().isOnline()) {
			String data = (String) SAConfig.currentConfig()
					.getSaMemCachedClient().get(genKey(userid, deviceId));
			return LogoutTGT.parse(data);
		}
		return null;
	}

	private static String genKey(long userid, String deviceId) {
		// For example, user 42 on device abc gives key USS.LogOut42_abc.
		return PREFIX + userid + "_" + deviceId;
	}
}
