package com.lenovo.lps.hds.shared.encry;

/**
 * <p>
 * Shared Field Store
 *
 */
class Shared {
	/**
	 * Base64
	 */
	public static final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	/**
	 * Padding character appended when input length is not a multiple of three.
	 */
	public static final char pad = '=';
}
