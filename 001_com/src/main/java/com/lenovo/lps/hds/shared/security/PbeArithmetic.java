/*
 * Password-based encryption for text, built on the JCE "PBEWithMD5AndDES" cipher, with Base64
 * wrapping so the result is a printable string. encode turns the text into UTF-8 bytes, encrypts
 * them with a key derived from ARI_KEY and the fixed class salt, then Base64-encodes the cipher
 * bytes. decode runs the same steps in reverse. Because the key, salt and iteration count never
 * change between calls, the same input always encodes to the same output, and any instance can
 * decode what another encoded.
 */
package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientArgumentException;

import java.security.Key;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

class PbeArithmetic implements IArithmetic {

    private static final long serialVersionUID = -4722428417075795204L;
    
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    /**
     * The salt is shared by every instance and returned by getSalt, so encode and decode always
     * use the same bytes.
     */
    private static final byte[] salt = "SALTSALT".getBytes();
    
    private BaseArithmetic base64 = null;
    
    public PbeArithmetic() {
        base64 = new BaseArithmetic();
    }
    
    /**
     * Returns eight fresh random bytes on each call; neither encode nor decode calls it.
     */
    public static byte[] initSalt() throws Exception {  
        byte[] salt = new byte[8];  
        Random random = new Random();  
        random.nextBytes(salt);  
        return salt;  
    } 

    @Override
    public String encode(String sText) throws HadesException {
        try {
            // Any failure, such as a null text or a cipher error, is turned into error 70160 and
            // the cause is dropped.
            return  base64.encrypt(encrypt(sText.getBytes(ARI_CHARACTER_SET), ARI_KEY, getSalt()));
        } catch (Exception e) {
            throw new ClientArgumentException(70160L,
                    "PBE encode fail");
        }  
    }

    @Override
    public String decode(String sCode) throws HadesException {
        try {
            // The input string is Base64 text; a wrong key, salt or corrupted input fails inside
            // doFinal and comes out as error 70161.
            return new String(decrypt(base64.decrypt(sCode.getBytes(ARI_CHARACTER_SET)), ARI_KEY, getSalt()),
                    ARI_CHARACTER_SET);
        } catch (Exception e) {
            throw new ClientArgumentException(70161L,
                    "PBE decode fail");
        }
    }

    public byte[] encrypt(byte[] data, String sKey, byte[] salt) throws Exception {  
        Key key = toKey(sKey);  
  
        // The count of 100 must match in encrypt and decrypt, or the derived key differs and
        // decryption fails.
        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 100);  
  
        Cipher cipher = Cipher.getInstance(ALGORITHM);  
        cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);  

        return cipher.doFinal(data);  
    } 
    
    public byte[] decrypt(byte[] data,  String sKey, byte[] salt) throws Exception {  
        Key key = toKey(sKey);  
  
        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 100);  
  
        Cipher cipher = Cipher.getInstance(ALGORITHM);  
        cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);  
  
        return cipher.doFinal(data);  
    } 
    
    /**
     * Builds the secret from the password characters alone; the salt and count are supplied later
     * through PBEParameterSpec.
     */
    private static Key toKey(String sKey) throws Exception {  
        PBEKeySpec keySpec = new PBEKeySpec(sKey.toCharArray());  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);  
        SecretKey secretKey = keyFactory.generateSecret(keySpec);  
        return secretKey;  
    }  
    
    public byte[] getSalt(){
        return salt;
    }

    @Override
    public String getType() {
        return IAType.PBE.getValue();
    }
}
