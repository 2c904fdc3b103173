/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 uppercase hex characters through a
 * lazily created shared instance. Null input returns null, while a digest failure returns an empty
 * string.
 */
package com.lenovo.lsf.lenovoid.util;

import java.security.MessageDigest;

//计算 md5的 hash值 为字符串
public final class Md5Hasher {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
		   '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private final String algorithm = "MD5";

    private static Md5Hasher instance = null;

    private Md5Hasher() {
        // empty
    }

    public static Md5Hasher getInstance() {

        // Lazy creation without synchronization; the instance holds no mutable state.
        if (instance == null) {
            instance = new Md5Hasher();
        }
        return instance;
    }

    public final String md5(final String src) {
        if (src == null) {
            return null;
        }

        try {
            final MessageDigest messageDigest = MessageDigest
					.getInstance(algorithm);
            // String.getBytes() without an argument uses the platform default charset, so
            // non-ASCII input hashes according to that charset.
            messageDigest.update(src.getBytes());
            final byte[] digestBytes = messageDigest.digest();

			StringBuilder sb = new StringBuilder(digestBytes.length * 2);
			for (int i = 0; i < digestBytes.length; i++) {
				// The shift sign-extends negative bytes, and the mask keeps only the high nibble:
				// byte 0xAB gives 0xA, then 0xB below, producing "AB".
				sb.append(HEX_DIGITS[(digestBytes[i] >> 4) & 0x0f]);
				sb.append(HEX_DIGITS[digestBytes[i] & 0x0f]);
			}
			return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
