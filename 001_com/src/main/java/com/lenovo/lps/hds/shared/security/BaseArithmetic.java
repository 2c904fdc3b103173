/*
 * Its encrypt() and decrypt() only Base64-encode and decode bytes; encode() and decode() apply
 * them to text through ARI_CHARACTER_SET, and the cipher arithmetics use the byte pair around
 * their ciphers. makeSign() Base64-encodes an HMAC-SHA1 digest. Charset failures become
 * ClientArgumentException in the text methods and IllegalStateException in the others.
 */
package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientArgumentException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Type "01": Base64. Also the Base64 step of the other arithmetics, and the signature of
 * thumbnail requests.
 */
public class BaseArithmetic implements IArithmetic {

    private static final long serialVersionUID = 1L;

    public String encrypt(byte[] data) {
        try {
            return new String(Base64.encodeBase64(data), ARI_CHARACTER_SET);
        } catch (UnsupportedEncodingException e) {
            // Base64 output is plain ASCII, so this can only fail if ARI_CHARACTER_SET is
            // unsupported.
            throw new IllegalStateException(e);
        }
    }

    public byte[] decrypt(byte[] data) {
        return Base64.decodeBase64(data);
    }

    @Override
    public String encode(String sText) throws HadesException {
        try {
            // A null sText throws NullPointerException, which is not caught.
            return encrypt(sText.getBytes(ARI_CHARACTER_SET));
        } catch (UnsupportedEncodingException e) {
            throw new ClientArgumentException(70160L, "BASE64 encode fail");
        }
    }

    @Override
    public String decode(String sCode) throws HadesException {
        try {
            return new String(decrypt(sCode.getBytes(ARI_CHARACTER_SET)), ARI_CHARACTER_SET);
        } catch (UnsupportedEncodingException e) {
            throw new ClientArgumentException(70161L, "BASE64 decode fail");
        }
    }

    /**
     * Signature of content with key: HMAC-SHA1, in Base64.
     */
    public static String makeSign(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(ARI_CHARACTER_SET), "HmacSHA1"));
            // An HMAC-SHA1 digest is 20 bytes, so every signature is 28 Base64 characters, the
            // last being '='.
            return new BaseArithmetic().encrypt(mac.doFinal(content.getBytes(ARI_CHARACTER_SET)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getType() {
        return IAType.BASE64.getValue();
    }
}
