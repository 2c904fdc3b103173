/*
 * Static helpers that read big-endian numbers from byte arrays through ByteBuffer. They also give
 * an unsigned view of a byte and turn bytes into hex text through CryptTool.
 */
package com.lenovo.lps.userservice.utils;

import java.nio.ByteBuffer;

/**
 * Big-endian reads, matching the ByteBuffer writes of the ticket generators.
 */
public class ByteTool {

	/**
	 * Reads only the first eight bytes; an array shorter than 8 makes wrap throw
	 * IndexOutOfBoundsException.
	 */
	public static long bytes2long(byte[] b) {
		return ByteBuffer.wrap(b, 0, 8).getLong();
	}

	public static int byte2int(byte[] b, int offset) {
		return ByteBuffer.wrap(b, offset, 4).getInt();
	}

	public static int unsignedByteToInt(byte b) {
		// The mask drops the sign: (byte) 0xF0 gives 240 instead of -16.
		return b & 0xff;
	}

	public static String byte2Hex(byte[] b) {
		try {
			return CryptTool.toHexString(b);
		} catch (Exception ee) {
			// Any failure in CryptTool is rethrown unchecked, so callers need not declare it.
			throw new IllegalArgumentException(ee);
		}
	}
}
