/*
 * Reads the app's realm from manifest meta-data through SdkUtils. A missing or empty first value
 * counts alike and makes it try the second key.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.text.TextUtils;

public final class RealmUtil {
	private RealmUtil() {
	}

	/** The app's realm: meta-data "lenovoid:realm", else "lenovo.open.appid". */
	public static String getRealm(Context context) {
		String realm = SdkUtils.getMetaData("lenovoid:realm", context);
		return TextUtils.isEmpty(realm) ? SdkUtils.getMetaData("lenovo.open.appid", context) : realm;
	}
}
