/*
 * Small static helpers for the current wall-clock time, a network check, and the lowercase hex MD5
 * that AdvertiseApi uses for its request signs.
 */
package com.lenovo.pop.advert;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

	public static long  getCurrentTimeMillis(){
		Time time=new Time();
		time.setToNow();
		// toMillis(false) lets the Time object's own daylight-saving field decide the offset.
		return time.toMillis(false);
	}

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                // No active network, or one reported as unavailable, gives false.
                if (networkinfo == null || !networkinfo.isAvailable()) {
                        return false;
             }
             return true;
     }



	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Hashes the UTF-8 bytes and writes two hex digits per byte, high nibble first, so the 16-byte
	 * digest becomes 32 characters. Any exception, including a null text or a missing MD5
	 * provider, returns null.
	 */
	public static String md5Hex(final String text) {
		try {
			byte[] data = getMd5Digest().digest((text).getBytes("UTF-8"));
			final int l = data.length;
			char[] chars = new char[l << 1];
			for (int i = 0, j = 0; i < l; i++) {
				// Masking before the unsigned shift keeps negative bytes in range. Byte 0xA3 (-93)
				// masks to 0xA0, which shifts to 10 and gives 'a', and its low nibble 0x03 then
				// gives '3'.
				chars[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
				chars[j++] = HEX_DIGITS[0x0F & data[i]];
			}
			return new String(chars);
		} catch (Exception e) {
			return null;
		}

	}


	private static MessageDigest getMd5Digest() {
		return getDigest("MD5");
	}


	private static MessageDigest getDigest(String algorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			digest.reset();
			return digest;
		} catch (NoSuchAlgorithmException exception) {
			throw new RuntimeException("Could not access " + algorithm
					+ " algorithm, fatal error");
		}
	}

}
