/*
 * Static helpers for keys and byte conversion: uppercase hex encoding and decoding, secure random
 * bytes from one shared SHA1PRNG instance, HMAC-SHA256 digests cut to a chosen length, and AES
 * encryption and decryption. Keys are made with KeyGenerator and exported by getKeyValue as
 * uppercase hex. The retrieve methods rebuild them from that hex through hexString2Byte and
 * SecretKeySpec. Most failures are printed or logged and come back as a null return rather than an
 * exception.
 */
package com.lenovo.lps.userservice.utils;

import com.lenovo.lps.log.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密钥创建
 * 
 */
public class CryptTool {
	private static Log log = Log.getInstance(CryptTool.class);
	/**
	 * The digit table is indexed by a 4-bit value 0–15. Index 10 onward holds the uppercase
	 * letters, and hexChar2int relies on that position.
	 */
	public static final byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1',
			(byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
			(byte) '7', (byte) '8', (byte) '9', (byte) 'A', (byte) 'B',
			(byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F' };

	/**
	 * 获取安全随机数的类型,
	 */
	private static final String SHA1_PRNG = "SHA1PRNG";

	/**
	 * 也可以使用 SecureRandom.getInstanceStrong()来获取最安全随机数但是性能方面较低一些
	 */
	private static final SecureRandom sRandom__;
	static {
		// If the SHA1PRNG algorithm is unavailable, class initialization fails with an Error, and
		// no method of this class can be used.
		try {
			sRandom__ = SecureRandom.getInstance(SHA1_PRNG);
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		}
	}

	/**
	 * 
	 * @param raw
	 *            raw the byte[] to convert.
	 * @throws UnsupportedEncodingException
	 * 
	 */
	public static String toHexString(byte[] raw)
			throws UnsupportedEncodingException {
		byte[] hex = new byte[2 * raw.length];
		int index = 0;
		for (byte b : raw) {
			// For example, the byte -85 masks to 171 (0xAB). The high nibble 171>>>4 = 10 picks
			// 'A' and the low nibble 171&0xf = 11 picks 'B', giving "AB".
			int v = b & 0xff;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xf];
		}

		return new String(hex, "ASCII");
	}

	/**
	 * 16进制字节码转10进制字节码
	 * 
	 * @param hexChar
	 *            字节码
	 * @return 10进制字节码
	 */
	public static int hexChar2int(byte hexChar) {
		// Only '0'–'9' and 'A'–'F' map to 0–15. Anything below 'A' is measured from '0', and the
		// rest from 'A' plus 10. For example, '7' (55) gives 55-48 = 7 and 'F' (70) gives 70-65+10
		// = 15.
		return hexChar < HEX_CHAR_TABLE[10] ? hexChar - HEX_CHAR_TABLE[0]
				: hexChar - HEX_CHAR_TABLE[10] + 10;
	}

	public static byte[] hexString2Byte(String s) {
		byte[] raw = s.getBytes();
		// The output length is half the input length. With an odd length the last character is
		// ignored.
		byte[] hex = new byte[raw.length / 2];

		for (int i = 0; i < hex.length; ++i) {
			// For example, "1F" gives (1<<4) | 15 = 31. The first character of each pair is the
			// high nibble.
			int leftBit4 = hexChar2int(raw[2 * i]) << 4;
			hex[i] = (byte) (leftBit4 | hexChar2int(raw[2 * i + 1]));
		}

		return hex;
	}

	/**
	 * 获取安全随机数（会消耗一定的系统资源来确保其复杂度）
	 * 
	 * @param bytecount
	 * @return
	 */
	public static byte[] getNextSecureRandom(int bytecount) {
		// A bytecount of zero yields an empty array, and a negative count makes the array
		// allocation throw. Every call draws from the same static generator.
		byte[] bytes = new byte[bytecount];
		sRandom__.nextBytes(bytes);
		return bytes;
	}

	public static void main(String[] args) {
		String ticket_id = "B125A533104656CCE8F6B4714231A3C2";
		hexString2Byte(ticket_id);
	}

	/**
	 * 采用指定的加密演算法创建一个SecretKey对象
	 * 
	 * @param algrithm
	 *            KeyGenerator的参数，如果是使用摘要算法，则为之为HmacSHA256 <br/>
	 *            如果是使用加密，则为DES / AES 等
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static SecretKey createKey(String algrithm)
			throws NoSuchAlgorithmException {
		KeyGenerator keyGen = null;
		SecretKey key = null;
		// get a key generator
		keyGen = KeyGenerator.getInstance(algrithm);
		if (keyGen != null) {
			// The key size and other parameters are the KeyGenerator defaults for the named
			// algorithm.
			key = keyGen.generateKey();
		}
		return key;
	}

	/**
	 * 把给定的字节byte数组，用HMACSHA256算法，用指定的key来进行摘要，之后返回16个字节的低剖面的摘要byte数组
	 * 
	 * @param keySpec
	 *            指定的key
	 * @param src
	 *            给定的字节byte数组
	 * @return byte[] 摘要后的token
	 */
	public static byte[] HMACSHA256_128(Key keySpec, byte[] src) {
		// HMAC-SHA256 produces 32 bytes, and this overload keeps the first 16 of them.
		return HMACSHA256_128(keySpec, src, 16);
	}

	/**
	 * 把给定的字节byte数组，用HMACSHA256算法，用指定的key来进行摘要，之后返回指定长度的低剖面的摘要byte数组
	 * 
	 * @param keySpec
	 *            指定的key
	 * @param src
	 *            给定的字节byte数组
	 * @param nLength
	 *            获取的长度
	 * @return byte[] 摘要后的token
	 */
	public static byte[] HMACSHA256_128(Key keySpec, byte[] src, int nLength) {
		Mac mac = null;
		byte[] res = null;
		try {
			// 初始化
			mac = Mac.getInstance("HmacSHA256");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		try {
			mac.init(keySpec);
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		}
		res = mac.doFinal(src);
		// 截取前nLength个字节
		byte[] ret = new byte[nLength];
		for (int i = 0; i < nLength; i++) {
			ret[i] = res[i];
		}
		return ret;
	}

	/**
	 * AES加密
	 * 
	 * @param keySpec
	 * @param src
	 * @return
	 */
	public static byte[] encryptAES(Key keySpec, byte[] src) {
		Cipher cip = null;
		byte[] res = null;
		try {
			// The transformation names only "AES", so the cipher mode and padding are the
			// provider's defaults. decryptAES uses the same string, so the two stay inverse for
			// the same key.
			cip = Cipher.getInstance("AES");
			cip.init(Cipher.ENCRYPT_MODE, keySpec);
			res = cip.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {

			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {

			e1.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {

			e.printStackTrace();
		} catch (BadPaddingException e) {

			e.printStackTrace();
		}
		// If any of the caught exceptions occurs, res is still null and null is returned.
		return res;
	}

	/**
	 * AES解密
	 * 
	 * @param keySpec
	 * @param src
	 * @return
	 */
	public static byte[] decryptAES(Key keySpec, byte[] src) {
		Cipher cip = null;
		byte[] res = null;
		try {
			cip = Cipher.getInstance("AES");
			cip.init(Cipher.DECRYPT_MODE, keySpec);
			res = cip.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {

			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {

			e1.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {

			e.printStackTrace();
		} catch (BadPaddingException e) {

			e.printStackTrace();
		}
		return res;
	}

	/**
	 * The result is null when HmacSHA256 key generation is unavailable. callers must check for
	 * null before using the key.
	 */
	public static SecretKey createHMACKey() {
		SecretKey keyGen = null;
		try {
			keyGen = CryptTool.createKey("HmacSHA256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		return keyGen;
	}

	/**
	 * Returns the encoded key as uppercase hex, which retrieveHMACKey, retrieveAESKey and
	 * retrieveKey can turn back into an equal key spec.
	 */
	public static String getKeyValue(SecretKey keya) {
		String keys = null;
		try {
			byte[] ksba = keya.getEncoded();
			keys = toHexString(ksba);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keys;
	}

	public static SecretKey createAESKey() {
		SecretKey keyGen = null;
		try {
			keyGen = CryptTool.createKey("AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		return keyGen;
	}

	/**
	 * 从base16编码的keyValue，来恢复出key对象
	 * 
	 * @param keyValue
	 * @return
	 */
	public static SecretKey retrieveHMACKey(String keyValue) {
		// SecretKeySpec throws IllegalArgumentException when the decoded bytes are empty, for
		// example with a keyValue shorter than two characters. That case is logged and null is
		// returned.
		try {
			SecretKey keya = new SecretKeySpec(hexString2Byte(keyValue),
					"HmacSHA256");
			return keya;
		} catch (IllegalArgumentException e) {
			log.error("retrieveHMACKey error", e);
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 从base16编码的keyValue，来恢复出key对象
	 * 
	 * @param keyValue
	 * @return
	 */
	public static SecretKey retrieveAESKey(String keyValue) {
		try {
			SecretKey keya = new SecretKeySpec(hexString2Byte(keyValue), "AES");
			return keya;
		} catch (IllegalArgumentException e) {
			log.error("retrieveAESKey error", e);
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * * 从base16编码的keyValue，来恢复出key对象
	 * 
	 * @param algrithm
	 * @param keyValue
	 * @return
	 */
	public static SecretKey retrieveKey(String algrithm, String keyValue) {
		// The algorithm name is passed through as given and becomes the key's algorithm. The hex
		// must be in the uppercase form that hexString2Byte accepts.
		try {
			SecretKey keya = new SecretKeySpec(hexString2Byte(keyValue),
					algrithm);
			return keya;
		} catch (IllegalArgumentException e) {
			log.error("retrieveAESKey error", e);
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
