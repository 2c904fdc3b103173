/*
 * Converts numbers and strings to byte arrays and back; each to-byte method has a from-byte
 * partner that undoes it.
 */
package com.lenovo.lps.hds.shared.logevent.event;

/**
 * Byte forms of the log event fields: ints in 4 and longs in 8 bytes, high byte first; strings
 * in the platform charset, as the writers' length prefixes count them.
 */
public class WriteUtil {

    public static byte[] intToByte(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    public static int byteToInt(byte[] b) {
        // The & 0xFF stops sign extension: {0, 0, 0, (byte) 0xFF} gives 255, not -1. Only the
        // first 4 bytes are read.
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }

    public static byte[] longToByte(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // At i = 0 the shift is 56, so b[0] holds the top byte.
            b[i] = (byte) (value >>> (56 - 8 * i));
        }
        return b;
    }

    public static long byteToLong(byte[] b) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (b[i] & 0xFF);
        }
        return value;
    }

    public static byte[] stringToByte(String s) {
        return s.getBytes();
    }

    public static String byteToString(byte[] b) {
        return new String(b);
    }
}
