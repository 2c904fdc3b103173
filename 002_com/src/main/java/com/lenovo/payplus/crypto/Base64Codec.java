/*
 * Converts between bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+' and '/' alphabet
 * with '=' padding. A static initializer fills decodeTable (ASCII char to 6-bit value, -1 when
 * invalid) and encodeTable (6-bit value to char) before any method runs. encode packs each 3 bytes
 * into 4 characters and pads a final 1- or 2-byte group. decode strips whitespace, requires a
 * length that is a multiple of 4, and returns null on any malformed input instead of throwing.
 */
package com.lenovo.payplus.crypto;

public final class Base64Codec {

    /**
     * Indexed by char code 0..127; isBase64Char checks the bound first, so indexing this table
     * never goes out of range.
     */
    private static final byte[] decodeTable = new byte[128];
    private static final char[] encodeTable = new char[64];

    private static boolean isPadding(final char c) {
        return c == '=';
    }

    private static boolean isBase64Char(final char c) {
        return c < 128 && decodeTable[c] != -1;
    }


    static {

        int i;
        // Every entry starts at -1, so any char not set below is rejected as invalid, including
        // '='.
        for (i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        // Upper case gets values 0..25, lower case 26..51 and digits 52..61; for example 'z' maps
        // to 25 + 26 = 51.
        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        int j = 0;
        // encodeTable is the inverse mapping: 65 + i gives 'A' onward, 97 + j gives 'a' onward,
        // and 48 + j gives '0' onward.
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) (65 + i);
        }
        int k = 26;
        for (j = 0; k <= 51; j++) {
            encodeTable[k] = (char) (97 + j);
            k++;
        }

        int l = 52;
        for (j = 0; l <= 61; j++) {
            encodeTable[l] = (char) (48 + j);
            l++;
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }


    public static String encode(byte[] aBytes) {

        if (aBytes == null) {
            return null;
        }

        // Output is 4 chars per started 3-byte group: a 4-byte input is 32 bits, giving one
        // triplet with remainder 8, so 8 chars.
        int numBits = aBytes.length * 8;
        if (numBits == 0) {
            return "";
        }
        int remainder = numBits % 24;

        int numTriplets = numBits / 24;
        char[] chars = new char[4 * (remainder == 0 ? numTriplets : numTriplets + 1)];
        byte val1, val2, val3, tmp, val4, val5, val6;

        int chunk = 0;
        int b = 0;
        // Worked example: "Man" (77, 97, 110) gives indices 19, 22, 5 and 46, which is "TWFu".
        for (chunk = 0; chunk < numTriplets; chunk++) {
            val1 = aBytes[b++];
            val2 = aBytes[b++];
            val3 = aBytes[b++];
            tmp = (byte) (val2 & 0x0F);
            val5 = (byte) (val1 & 0x03);
            // Java bytes are signed, so >> sign-extends a negative byte; XOR with 0xC0 (0xF0 and
            // 0xFC below) clears the copied sign bits so the index lands in 0..63, e.g. byte 0x80
            // yields 32.
            val4 = (byte) ((val1 & 0x80) == 0 ? val1 >> 2 : (val1 >> 2) ^ 0xC0);
            val2 = (byte) ((val2 & 0x80) == 0 ? val2 >> 4 : (val2 >> 4) ^ 0xF0);
            val5 = (byte) (val5 << 4);
            val2 = (byte) (val5 | val2);
            val6 = (byte) ((val3 & 0x80) == 0 ? val3 >> 6 : (val3 >> 6) ^ 0xFC);
            tmp = (byte) (tmp << 2);
            val6 = (byte) (val6 | tmp);
            val3 = (byte) (val3 & 0x3F);
            chars[chunk * 4] = encodeTable[(int) val4];
            chars[(chunk * 4) + 1] = encodeTable[(int) val2];
            chars[(chunk * 4) + 2] = encodeTable[(int) val6];
            chars[(chunk * 4) + 3] = encodeTable[(int) val3];
        }

        // One leftover byte yields two chars plus "==", e.g. 77 gives "TQ=="; two leftover bytes
        // yield three chars plus "=", e.g. 77, 97 gives "TWE=".
        if (remainder == 8) {
            val1 = aBytes[b];
            val5 = (byte) (val1 & 0x03);
            val4 = (byte) ((val1 & 0x80) == 0 ? val1 >> 2 : (val1 >> 2) ^ 0xC0);
            val5 = (byte) (val5 << 4);
            chars[chunk * 4] = encodeTable[(int) val4];
            chars[(chunk * 4) + 1] = encodeTable[(int) val5];
            chars[(chunk * 4) + 2] = '=';
            chars[(chunk * 4) + 3] = '=';

        } else if (remainder == 16) {
            val1 = aBytes[b];
            val2 = aBytes[b + 1];
            tmp = (byte) (val2 & 0x0F);
            val5 = (byte) (val1 & 0x03);
            val4 = (byte) ((val1 & 0x80) == 0 ? val1 >> 2 : (val1 >> 2) ^ 0xC0);
            val2 = (byte) ((val2 & 0x80) == 0 ? val2 >> 4 : (val2 >> 4) ^ 0xF0);
            val5 = (byte) (val5 << 4);
            val2 = (byte) (val5 | val2);
            tmp = (byte) (tmp << 2);
            chars[chunk * 4] = encodeTable[(int) val4];
            chars[(chunk * 4) + 1] = encodeTable[(int) val2];
            chars[(chunk * 4) + 2] = encodeTable[(int) tmp];
            chars[(chunk * 4) + 3] = '=';
        }

        return new String(chars);

    }


    public static byte[] decode(final String base64) {

        if (base64 == null) {
            return null;
        }

        char[] input = base64.toCharArray();
        // Whitespace is removed first so wrapped text decodes; the length check then applies to
        // the stripped characters.
        input = remove(input, ' ');
        input = remove(input, '\r');
        input = remove(input, '\n');
        input = remove(input, '\t');
        if (input.length % 4 != 0) {
            return null;
        }

        final int numberTriplets = input.length / 4;
        byte[] buffer;
        // Empty or all-whitespace input decodes to an empty array, not null.
        if (numberTriplets == 0) {
            return (new byte[0]);
        }

        buffer = new byte[3 * numberTriplets];
        int position = 0;
        int x;
        // Every quartet except the last must be four alphabet chars; '=' maps to -1, so padding
        // before the last quartet returns null.
        for (x = 0; x < numberTriplets - 1; x++) {
            if (!isBase64Char(input[position]) || !isBase64Char(input[(position + 1)])
                    || !isBase64Char(input[(position + 2)])
                    || !isBase64Char(input[(position + 3)])) {
                return null;
            }

            final byte b0 = decodeTable[input[position++]];
            final byte b1 = decodeTable[input[position++]];
            final byte b2 = decodeTable[input[position++]];
            final byte b3 = decodeTable[input[position++]];

            // Each quartet of 6-bit values is regrouped into three bytes: b0 with the top 2 bits
            // of b1, then the low 4 of b1 with the top 4 of b2, then the low 2 of b2 with b3.
            buffer[x * 3] = (byte) (b0 << 2 | b1 >> 4);
            buffer[x * 3 + 1] = (byte) ((b1 & 0x0f) << 4 | b2 >> 2 & 0x0f);
            buffer[x * 3 + 2] = (byte) (b2 << 6 | b3);
        }

        if (!isBase64Char(input[position]) || !isBase64Char(input[(position + 1)])) {
            return null;
        }

        final byte byte0 = decodeTable[input[position++]];
        final byte byte1 = decodeTable[input[position++]];
        // A pad in third position means one output byte: the fourth char must also be '=' and the
        // unused low 4 bits of byte1 must be zero, so "TR==" is rejected while "TQ==" gives 77.
        if (isPadding(input[(position)])) {

            if (!isPadding(input[(position + 1)])) {
                return null;
            }

            if ((byte1 & 0x0f) != 0) {
                return null;
            }

            final byte tmp[] = new byte[3 * x + 1];
            System.arraycopy(buffer, 0, tmp, 0, 3 * x);
            tmp[(x * 3)] = (byte) (byte0 << 2 | byte1 >> 4);
            return tmp;
        }

        if (!isBase64Char(input[(position)])) {
            return null;
        }
        final byte byte2 = decodeTable[input[position++]];

        // A single '=' means two output bytes, and the two unused low bits of byte2 must be zero.
        if (isPadding(input[(position)])) {
            if ((byte2 & 0x03) != 0) {
                return null;
            }

            final byte[] tmp = new byte[3 * x + 2];
            System.arraycopy(buffer, 0, tmp, 0, 3 * x);
            tmp[(x * 3)] = (byte) (byte0 << 2 | byte1 >> 4);
            tmp[(x * 3 + 1)] = (byte) ((byte1 & 0x0f) << 4 | byte2 >> 2 & 0x0f);
            return tmp;
        }

        if (!isBase64Char(input[(position)])) {
            return null;
        }

        final byte byte3 = decodeTable[input[position++]];

        buffer[(x * 3)] = (byte) (byte0 << 2 | byte1 >> 4);
        buffer[(x * 3 + 1)] = (byte) ((byte1 & 0x0f) << 4 | byte2 >> 2 & 0x0f);
        buffer[(x * 3 + 2)] = (byte) (byte2 << 6 | byte3);
        return (buffer);
    }

    /**
     * Compacts the array in place, keeping the chars other than c in order, then copies the kept
     * prefix into a new array of exact length; decode passes its own toCharArray copy, so the
     * String is untouched.
     */
    private static char[] remove(final char[] data, final char c) {
        int start = 0;
        final char[] tmp = data;

        if (tmp == null) {
            return null;
        }

        for (final char aTmp : tmp) {
            if (aTmp != c) {
                tmp[start++] = aTmp;
            }
        }

        char[] newData = new char[start];
        System.arraycopy(tmp, 0, newData, 0, start);
        return newData;
    }

}
