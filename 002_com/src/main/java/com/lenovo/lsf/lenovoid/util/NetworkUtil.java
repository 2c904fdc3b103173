/*
 * One static check for whether a network is available, passed straight through to another class.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

import com.lenovo.pop.advert.DigestUtil;

public final class NetworkUtil {
	private NetworkUtil() {
	}

	/** The pop SDK's DigestUtil answers this. */
	public static boolean isNetworkAvailable(Context context) {
		return DigestUtil.isNetworkAvailable(context);
	}
}
