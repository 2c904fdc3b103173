/*
 * Encrypts text in ARI_CHARACTER_SET with DES and Base64-encodes the result, undoing both steps to
 * decrypt. A new Cipher and key are built on every call, so calls share no cipher state, and every
 * failure becomes a ClientArgumentException.
 */
package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientArgumentException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Type "02": DES with the key ARI_KEY, in Base64.
 */
class DesArithmetic implements IArithmetic {

    private static final long serialVersionUID = 1L;

    private static final String ALGORITHM = "DES";

    private BaseArithmetic base64 = new BaseArithmetic();

    @Override
    public String encode(String sText) throws HadesException {
        try {
            return base64.encrypt(cipher(Cipher.ENCRYPT_MODE).doFinal(sText.getBytes(ARI_CHARACTER_SET)));
        } catch (Exception e) {
            throw new ClientArgumentException(70160L, "DES encode fail");
        }
    }

    @Override
    public String decode(String sCode) throws HadesException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(base64.decrypt(sCode.getBytes(ARI_CHARACTER_SET))),
                    ARI_CHARACTER_SET);
        } catch (Exception e) {
            throw new ClientArgumentException(70161L, "DES decode fail");
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // Plain "DES" leaves mode and padding to the provider default.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // DESKeySpec uses only the first 8 bytes of ARI_KEY, so later characters don't change the
        // key, and fewer than 8 bytes throws InvalidKeyException.
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(ARI_KEY.getBytes())));
        return cipher;
    }

    @Override
    public String getType() {
        return IAType.DES.getValue();
    }
}
