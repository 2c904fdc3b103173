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
  public static byte[] desEncrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    SecureRandom localSecureRandom = new SecureRandom();
    DESKeySpec localDESKeySpec = new DESKeySpec(paramArrayOfByte2);
    SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey localSecretKey = localSecretKeyFactory.generateSecret(localDESKeySpec);
    Cipher localCipher = Cipher.getInstance("DES");
    localCipher.init(1, localSecretKey, localSecureRandom);
    byte[] arrayOfByte = localCipher.doFinal(paramArrayOfByte1);
    return arrayOfByte;
  }

  public static String[] createTimestampPair()
  {
    String str = TimeStamp.formatNow();
    return new String[] { "" + str, str };
  }
}
