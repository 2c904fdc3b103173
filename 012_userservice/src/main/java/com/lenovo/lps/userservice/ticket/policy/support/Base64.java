/*
 * Maps the option flags onto the JDK's java.util.Base64 codecs: the URL_SAFE bit selects the URL
 * alphabet, and any other value selects the standard one.
 */
package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * Base64 with options: URL_SAFE (16) uses '-' and '_' in place of '+' and '/'.
 */
public class Base64 {

	/**
	 * The flag is tested as a bit, so other bits are ignored; 17, for example, still selects
	 * URL-safe.
	 */
	public static final int URL_SAFE = 16;

	public static String encodeBytes(byte[] source, int options) {
		return ((options & URL_SAFE) != 0 ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder())
				.encodeToString(source);
	}

	/**
	 * The JDK decoder throws IllegalArgumentException on characters outside the chosen alphabet.
	 */
	public static byte[] decode(String s, int options) {
		return ((options & URL_SAFE) != 0 ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder())
				.decode(s);
	}
}
