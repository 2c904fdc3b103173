/*
 * Compares two byte arrays byte by byte for equal content.
 */
package com.lenovo.lps.userservice.utils;

import org.apache.commons.lang.ArrayUtils;

public class MyArrayUtils {

	public static final boolean matches(byte[] msgDigest1, byte[] msgDigest2) {
		// Null or empty arrays never match, not even two empty arrays.
		if (ArrayUtils.isEmpty(msgDigest1) || ArrayUtils.isEmpty(msgDigest2)) {
			return false;
		}
		if (msgDigest1.length != msgDigest2.length) {
			return false;
		}

		boolean totallyMatched = true;
		for (int x = 0; x < msgDigest1.length; x++) {
			// The loop stops at the first differing byte.
			if (msgDigest1[x] != msgDigest2[x]) {
				totallyMatched = false;
				break;
			}
		}

		return totallyMatched;
	}
}
