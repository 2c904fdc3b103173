/*
 * Decodes a hex string into bytes and decrypts them with AES, returning the UTF-8 plaintext.
 */
package com.lenovo.pop.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesHexCipher
{

	/**
	 * Each pair of hex digits becomes one byte, so "0aff" gives 0x0A and 0xFF, and an odd trailing
	 * digit is ignored. Bad hex returns the input unchanged, while a decryption failure returns
	 * null.
	 */
	public static String decryptHex(String s)
	{
		try
		{
			String hex = s;
			int i = 0;
			byte data[] = new byte[hex.length() / 2];
			for (int j = 0; j < data.length; j++)
			{
				data[j] = Integer.valueOf(s.substring(i, i + 2), 16).byteValue();
				i += 2;
			}

			return decryptAes(data, "");
		} catch (Exception exception)
		{
			return s;
		}
	}

	private static String decryptAes(byte data[], String s)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec keySpec = new SecretKeySpec(s.getBytes("utf-8"), "AES");
			// Mode 2 is Cipher.DECRYPT_MODE; the bare "AES" transformation uses the provider's
			// default mode and padding.
			cipher.init(2, keySpec);
			String result = new String(cipher.doFinal(data), "utf-8");
			return result;
		} catch (Exception exception)
		{
			return null;
		}
	}
}
