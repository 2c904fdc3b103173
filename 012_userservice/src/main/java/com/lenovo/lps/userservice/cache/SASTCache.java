/*
 * Fetches a service-ticket string for a user and device from memcached, choosing the outer or
 * inner key family by the configured category. Each lookup returns null when the configuration is
 * offline or the key is absent.
 */
package com.lenovo.lps.userservice.cache;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.saconfig.SAConfig;

/**
 * USS-SA cache access
 * 
 */
public class SASTCache {
	private static Log log = Log.getInstance(SASTCache.class);

	/**
	 * key prefix for ST cache
	 */
	public static final String PREFIXInnerST = "USS.InnerST";
	public static final String PREFIXOuterST = "USS.OuterST";

	private static String getInnerST(long userid, String deviceId) {
		if (SAConfig.currentConfig().isOnline()) {
			return (String) SAConfig.currentConfig().getSaMemCachedClient()
					.get(genInnerSTKey(userid, deviceId));
		}
		return null;
	}

	private static String getOuterST(long userid, String deviceId) {
		if (SAConfig.currentConfig().isOnline()) {
			return (String) SAConfig.currentConfig().getSaMemCachedClient()
					.get(genOuterSTKey(userid, deviceId));
		}
		return null;
	}

	/**
	 * Only category 1 reads the outer key; every other value, 0 included, falls through to the
	 * inner key.
	 */
	public static String getST(long userid, String deviceId) {
		// category 1 is the outer category
		if (SAConfig.currentConfig().getFCategory() == 1) {
			return getOuterST(userid, deviceId);
		} else {
			return getInnerST(userid, deviceId);
		}

	}

	private static String genOuterSTKey(long userid, String deviceId) {
		// For example, user 7 on device d1 gives USS.OuterST7_d1; the inner key differs only in
		// its prefix.
		return PREFIXOuterST + userid + "_" + deviceId;
	}

	private static String genInnerSTKey(long userid, String deviceId) {
		return PREFIXInnerST + userid + "_" + deviceId;
	}

}
