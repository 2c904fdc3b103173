/*
 * Implements standard Base64, with the A-Z, a-z, 0-9, '+' and '/' alphabet and '=' padding, both
 * as static helpers and through the commons-codec BinaryEncoder and BinaryDecoder interfaces. A
 * static initializer fills the shared encode and decode lookup tables at class load, and both
 * directions index these tables. Encoding emits one unbroken run of characters with no line
 * separators. Decoding skips any byte outside the alphabet, so line breaks and spaces in the input
 * are ignored.
 */
package com.lenovo.pop.security;

import org.apache.commons.codec.BinaryDecoder;
import org.apache.commons.codec.BinaryEncoder;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;

public final class Base64Codec
    implements BinaryDecoder, BinaryEncoder
{

    private static final byte CRLF[];
    /**
     * Maps an ASCII code to its 6-bit value, or -1 for bytes that are not Base64 characters; '='
     * also maps to -1 and the decoder checks for it separately.
     */
    private static byte DECODE_TABLE[] = new byte[255];
    /**
     * Maps a 6-bit value 0..63 to the ASCII code of its Base64 character.
     */
    private static byte ENCODE_TABLE[] = new byte[64];

    public static byte[] encodeBase64(byte data[])
    {
        return encodeBlocks(data);
    }

    /**
     * Accepts only byte arrays; anything else, including null, raises DecoderException.
     */
    @Override
    public final Object decode(Object obj)
        throws DecoderException
    {
        if(!(obj instanceof byte[]))
            throw new DecoderException("Parameter supplied to Base64 decode is not a byte[]");
        else
            return decode((byte[])obj);
    }

    @Override
    public final byte[] decode(byte data[])
    {
        return decodeBase64(data);
    }

    private static byte[] encodeBlocks(byte data[])
    {
        // The output holds four characters per started three-byte group. For 5 input bytes there
        // are 40 bits, blockCount 1 and remainder 16, giving 8 output bytes, the last of them '='.
        int bitCount = data.length * 8;
        int remainder = bitCount % 24;
        int blockCount = bitCount / 24;
        byte encoded[];
        if(remainder != 0)
        {
            encoded = new byte[(blockCount + 1) * 4];
        } else
        {
            encoded = new byte[blockCount * 4];
        }

        int out = 0;
        int block;
        // full 24-bit groups become four output characters each
        for(block = 0; block < blockCount; block++)
        {
            int offset = block * 3;
            byte first = data[offset];
            byte second = data[offset + 1];
            byte third = data[offset + 2];
            byte secondLow = (byte)(second & 0xf);
            byte firstLow = (byte)(first & 3);
            byte firstHigh;
            // Bytes are signed, so shifting a negative byte right keeps its sign bits, and the XOR
            // clears them to leave 0..63. For 0xFF, -1 >> 2 is still -1, and XOR with 0xffffffc0
            // gives 63.
            if((first & 0xffffff80) == 0)
                firstHigh = (byte)(first >> 2);
            else
                firstHigh = (byte)(first >> 2 ^ 0xffffffc0);
            byte secondHigh;
            // The same sign correction keeps the second byte's top four bits in 0..15 and, below,
            // the third byte's top two bits in 0..3.
            if((second & 0xffffff80) == 0)
                secondHigh = (byte)(second >> 4);
            else
                secondHigh = (byte)(second >> 4 ^ 0xfffffff0);
            byte thirdHigh;
            if((third & 0xffffff80) == 0)
                thirdHigh = (byte)(third >> 6);
            else
                thirdHigh = (byte)(third >> 6 ^ 0xfffffffc);
            // The four indices are the first byte's top six bits; its low two bits joined to the
            // second byte's top four; the second's low four joined to the third's top two; and the
            // third's low six. "Man" (0x4D 0x61 0x6E) gives 19, 22, 5, 46, which encode to "TWFu".
            encoded[out] = ENCODE_TABLE[firstHigh];
            encoded[out + 1] = ENCODE_TABLE[secondHigh | firstLow << 4];
            encoded[out + 2] = ENCODE_TABLE[secondLow << 2 | thirdHigh];
            encoded[out + 3] = ENCODE_TABLE[third & 0x3f];
            out += 4;
        }

        // trailing one or two bytes are padded with '='
        int offset = block * 3;
        // One leftover byte yields two characters and "==", so "M" becomes "TQ=="; 61 is the ASCII
        // code of '='.
        if(remainder == 8)
        {
            byte first = data[offset];
            byte firstLow = (byte)(first & 3);
            byte firstHigh;
            if((first & 0xffffff80) == 0)
                firstHigh = (byte)(first >> 2);
            else
                firstHigh = (byte)(first >> 2 ^ 0xffffffc0);
            encoded[out] = ENCODE_TABLE[firstHigh];
            encoded[out + 1] = ENCODE_TABLE[firstLow << 4];
            encoded[out + 2] = 61;
            encoded[out + 3] = 61;
        } else
        if(remainder == 16)
        {
            // Two leftover bytes yield three characters and one '=', so "Ma" becomes "TWE=".
            byte first = data[offset];
            byte second = data[offset + 1];
            byte secondLow = (byte)(second & 0xf);
            byte firstLow = (byte)(first & 3);
            byte firstHigh;
            if((first & 0xffffff80) == 0)
                firstHigh = (byte)(first >> 2);
            else
                firstHigh = (byte)(first >> 2 ^ 0xffffffc0);
            byte secondHigh;
            if((second & 0xffffff80) == 0)
                secondHigh = (byte)(second >> 4);
            else
                secondHigh = (byte)(second >> 4 ^ 0xfffffff0);
            encoded[out] = ENCODE_TABLE[firstHigh];
            encoded[out + 1] = ENCODE_TABLE[secondHigh | firstLow << 4];
            encoded[out + 2] = ENCODE_TABLE[secondLow << 2];
            encoded[out + 3] = 61;
        }
        return encoded;
    }

    static 
    {
        CRLF = "\r\n".getBytes();
        // Every code starts as -1, so only the ranges set below count as Base64 characters.
        for(int i = 0; i < 255; i++)
            DECODE_TABLE[i] = -1;

        // 'A'..'Z' -> 0..25
        for(int i = 90; i >= 65; i--)
            DECODE_TABLE[i] = (byte)(i - 65);

        // 'a'..'z' -> 26..51
        for(int i = 122; i >= 97; i--)
            DECODE_TABLE[i] = (byte)(26 + (i - 97));

        // '0'..'9' -> 52..61
        for(int i = 57; i >= 48; i--)
            DECODE_TABLE[i] = (byte)(52 + (i - 48));

        // 43 is '+' and 47 is '/', the two symbols that follow the digits.
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        // The encode table is the inverse of the decode table: 0..25 are 'A'..'Z', 26..51 'a'..'z'
        // and 52..61 '0'..'9'.
        for(int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (byte)(65 + i);

        for(int i = 26, offset = 0; i <= 51; i++, offset++)
            ENCODE_TABLE[i] = (byte)(97 + offset);

        for(int i = 52, offset = 0; i <= 61; i++, offset++)
            ENCODE_TABLE[i] = (byte)(48 + offset);

        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }

    /**
     * Empty input or input that is only padding returns an empty array. Input must be ASCII: a
     * byte of 0x80 or above is negative in Java, and using it as a table index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] decodeBase64(byte data[])
    {
        // keep only Base64 characters and padding
        byte filtered[] = new byte[data.length];
        int count = 0;
        for(int j = 0; j < data.length; j++)
        {
            boolean flag;
            byte value;
            if((value = data[j]) == 61 || DECODE_TABLE[value] != -1)
                flag = true;
            else
                flag = false;
            if(flag)
                filtered[count++] = data[j];
        }

        byte trimmed[] = new byte[count];
        System.arraycopy(filtered, 0, trimmed, 0, count);
        if(trimmed.length == 0)
            return new byte[0];
        // Only complete four-character groups are decoded; a trailing group of one to three
        // characters is dropped.
        int quadCount = trimmed.length / 4;
        int out = 0;
        int length = trimmed.length;
        // Trailing '=' characters are stripped only to size the output; the groups themselves
        // still contain them.
        while(trimmed[length - 1] == 61)
        {
            if(--length == 0)
                return new byte[0];
        }

        // Each full group yields three bytes minus one per '='. "TWE=" has 4 characters, length 3
        // after stripping and quadCount 1, so 3 - 1 = 2 bytes ("Ma"), and "TWFu" gives 4 - 1 = 3.
        byte decoded[] = new byte[length - quadCount];
        for(int quad = 0; quad < quadCount; quad++)
        {
            int offset = quad * 4;
            byte third = trimmed[offset + 2];
            byte fourth = trimmed[offset + 3];
            byte first = DECODE_TABLE[trimmed[offset]];
            byte second = DECODE_TABLE[trimmed[offset + 1]];

            // With no padding the four 6-bit values are repacked into three bytes, and the casts
            // to byte drop any bits shifted above the low eight.
            if(third != 61 && fourth != 61)
            {
                byte thirdValue = DECODE_TABLE[third];
                byte fourthValue = DECODE_TABLE[fourth];

                decoded[out] = (byte)(first << 2 | second >> 4);
                decoded[out + 1] = (byte)((second & 0xf) << 4 | thirdValue >> 2 & 0xf);
                decoded[out + 2] = (byte)(thirdValue << 6 | fourthValue);
            } else if(third == 61)
            {
                // A '=' in the third position means the group holds a single byte.
                decoded[out] = (byte)(first << 2 | second >> 4);
            } else
            {
                // Otherwise only the fourth character is '=', so the group holds two bytes.
                byte thirdValue = DECODE_TABLE[third];
                byte firstByte = (byte)(first << 2 | second >> 4);
                byte secondByte = (byte)((second & 0xf) << 4 | thirdValue >> 2 & 0xf);
                decoded[out] = firstByte;
                decoded[out + 1] = secondByte;
            }

            out += 3;
        }

        return decoded;
    }

    /**
     * Like decode(Object), rejects any argument that is not a byte[] with EncoderException.
     */
    @Override
    public final Object encode(Object obj)
        throws EncoderException
    {
        if(!(obj instanceof byte[]))
            throw new EncoderException("Parameter supplied to Base64 encode is not a byte[]");
        else
            return encode((byte[])obj);
    }

    @Override
    public final byte[] encode(byte data[])
    {
        return encodeBlocks(data);
    }

}
