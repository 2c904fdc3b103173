/*
 * Produces a Base64 SHA256WithRSA signature of a text using a Base64-encoded PKCS8 private key
 * string. sign copies the key string through a Reader into text, Base64-decodes it, builds the key
 * with KeyFactory, signs the text's bytes and Base64-encodes the result. If any step throws, it
 * prints the stack trace and returns an empty string.
 */
package com.lenovo.payplussdk.util.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA（SHA256WithRSA）签名工具
 */
public final class RsaSigner {

    /**
     * 签名算法
     *
     * @param text       要签名的原始数据
     * @param privateKey Base64 编码的 PKCS8 私钥
     * @return Base64 编码的签名字符串，出错时打印异常并返回“”
     */
    public static String sign(String text, String privateKey) {
        try {
            InputStream privatePath = new ByteArrayInputStream(privateKey.getBytes());
            PrivateKey priKey = null;
            String algorithm = "RSA";
            if (TextUtils.isEmpty(algorithm)) {
                priKey = null;
            } else {
                KeyFactory keyf = KeyFactory.getInstance(algorithm);
                InputStreamReader inputStreamReader = new InputStreamReader(privatePath);
                StringWriter writer = new StringWriter();
                IoUtils.copy(inputStreamReader, writer);
                // getBytes uses the platform default charset, as does text.getBytes below, so the
                // signature depends on that encoding.
                byte[] encodedKey = writer.toString().getBytes();
                encodedKey = Base64.decode(encodedKey, Base64.DEFAULT);
                priKey = keyf.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
            }
            // 取私钥匙对象

            Signature signetcheck = Signature.getInstance("SHA256WithRSA");
            signetcheck.initSign(priKey);
            // The signed bytes are then encoded with Base64.DEFAULT, which on Android wraps lines
            // and ends with a newline, so the returned string contains line breaks.
            signetcheck.update(text.getBytes());
            // 对签名数据情况
            byte[] signed = signetcheck.sign();
            // 取得签名后的数据
            return new String(Base64.encode(signed, Base64.DEFAULT));
        } catch (Exception e) {
            // Wraps the failure with the signed text in its message before printing it; nothing is
            // rethrown, so callers only see the empty string.
            Exception e1 = new Exception("RSAContent = " + text, e);
            e1.printStackTrace();
        }
        // Reached only after an exception; the empty string is the caller's only failure signal.
        return "";
    }
}
