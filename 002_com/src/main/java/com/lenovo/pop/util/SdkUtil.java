/*
 * Supplies what the service requests need: the app id from the account SDK's saved context, the
 * base URL, an RSA signature over the params, and hex-encoded AES text.
 */
package com.lenovo.pop.util;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.pop.security.RsaSigner;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** App id, server base and request signing for the real-name and online-time services. */
public final class SdkUtil {
	/** The signing and encryption keys are not part of the source. */
	private static final String SIGN_KEY = "";
	private static final String ENCRYPT_KEY = "";

	private SdkUtil() {
	}

	/** The app id of the app that initialised the SDK. */
	public static String getAppId() {
		// Reads UserAuthManager.mAppContext, so the account SDK must have set it first.
		return AppUtils.getAppId(UserAuthManager.mAppContext);
	}

	/** Base URL of the game services; the system property "lenovo.game.server" sets it. */
	public static String getBaseUrl() {
		// Falls back to ServerConfig's URL, which has its own property.
		return System.getProperty("lenovo.game.server", ServerConfig.getServerUrl());
	}

	/** RSA2 signature over the parameters sorted by name ("" when no key is set). */
	public static String sign(Map<String, String> params) {
		return RsaSigner.signRsa(RsaSigner.buildQueryString(params), SIGN_KEY);
	}

	/** AES, hex-encoded; "" when it fails. */
	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ENCRYPT_KEY.getBytes("utf-8"), "AES"));
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes("utf-8"))) {
				// Each byte gives two lower-case digits, with negative bytes taken as unsigned: 10
				// gives "0a" and -1 gives "ff". The output is therefore twice the cipher length.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null text also ends here, since getBytes throws inside the try.
			return "";
		}
	}
}
