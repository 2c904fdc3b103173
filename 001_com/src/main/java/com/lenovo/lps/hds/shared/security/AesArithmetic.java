/*
 * Encrypts text in ARI_CHARACTER_SET with AES and Base64-encodes the result, undoing both steps to
 * decrypt. The key is the 16-byte MD5 digest of ARI_KEY, so it is 128 bits, and a new Cipher is
 * built for each call, so calls share no cipher state.
 */
package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientArgumentException;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Type "03": AES with a 128-bit key made from ARI_KEY (its MD5), in Base64.
 */
class AesArithmetic implements IArithmetic {

    private static final long serialVersionUID = 1L;

    private static final String ALGORITHM = "AES";

    private BaseArithmetic base64 = new BaseArithmetic();

    @Override
    public String encode(String sText) throws HadesException {
        try {
            // Every failure, including bad padding, becomes a ClientArgumentException coded 70160
            // here and 70161 in decode(), as in the other arithmetics.
            return base64.encrypt(cipher(Cipher.ENCRYPT_MODE).doFinal(sText.getBytes(ARI_CHARACTER_SET)));
        } catch (Exception e) {
            throw new ClientArgumentException(70160L, "AES encode fail");
        }
    }

    @Override
    public String decode(String sCode) throws HadesException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(base64.decrypt(sCode.getBytes(ARI_CHARACTER_SET))),
                    ARI_CHARACTER_SET);
        } catch (Exception e) {
            throw new ClientArgumentException(70161L, "AES decode fail");
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(ARI_KEY.getBytes(ARI_CHARACTER_SET));
        // Plain "AES" leaves mode and padding to the provider default.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
        return cipher;
    }

    @Override
    public String getType() {
        return IAType.AES.getValue();
    }
}
