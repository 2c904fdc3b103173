/*
 * Signs a string with SHA1withRSA: decodes the Base64 PKCS#8 private key, signs the content bytes
 * encoded in the given charset, and returns the signature as Base64.
 */
package com.lenovo.payplus.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public final class RsaSigner {

    /**
     * 加签
     */
    public static String sign(String content, String privateKey, String charset) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec
                    .decode(privateKey));
            KeyFactory keyf = KeyFactory
                    .getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes(charset));
            byte[] signed = signature.sign();

            return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
