/*
 * DES-encrypts a byte array with a caller-supplied key, and makes the timestamp pair that
 * AnalysisUploadTask uses as key material and as a header value.
 */
package com.lenovo.lps.reaper.sdk.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesEncryptor
{
  /**
   * DESKeySpec reads the first 8 key bytes and throws InvalidKeyException if there are fewer;
   * "DES" alone leaves the mode and padding to the provider's default, and a new key and cipher
   * are built on every call.
   */
  public static byte[] desEncrypt(byte[] data, byte[] key)
    throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    SecureRandom random = new SecureRandom();
    DESKeySpec keySpec = new DESKeySpec(key);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey secretKey = keyFactory.generateSecret(keySpec);
    Cipher cipher = Cipher.getInstance("DES");
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
    return cipher.doFinal(data);
  }

  /**
   * Calls formatNow once, so both returned strings come from the same moment.
   */
  public static String[] createTimestampPair()
  {
    String str = TimeStamp.formatNow();
    return new String[] { "" + str, str };
  }
}
