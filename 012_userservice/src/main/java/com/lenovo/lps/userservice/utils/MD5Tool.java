/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns CryptTool's hex text of the 16-byte
 * digest.
 */
package com.lenovo.lps.userservice.utils;

import java.security.MessageDigest;

/**
 * MD5 as upper-case hex, the form CryptTool reads back as a key.
 */
public class MD5Tool {

	public static String encoding(String src) throws Exception {
		return CryptTool.toHexString(MessageDigest.getInstance("MD5").digest(src.getBytes("utf-8")));
	}
}
