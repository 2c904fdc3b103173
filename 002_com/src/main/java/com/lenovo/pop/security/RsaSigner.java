/*
 * Provides RSA signing of a string with a Base64 PKCS#8 private key, and builds a sorted,
 * ampersand-joined key=value string from a map. The Base64 steps go through Base64Codec, and the
 * key text is read through StreamUtils.
 */
package com.lenovo.pop.security;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi" })
public final class RsaSigner {

	// 默认的验签算法
	private static final String DEFAULT_SIGN_ALGORITHMS = "";

	// 默认的加解密算法
	private static final String DEFAULT_ALGORITHMS = "RSA";

	/**
	 * 用 Base64 编码的 PKCS8 私钥对内容签名，返回 Base64 编码的签名；失败时返回空串
	 * 
	 * @param content
	 * @param key
	 * @return
	 */
	public static String signRsa(String content, String key) {

		try {
			// The key text is copied through a reader into a string, Base64-decoded into PKCS#8
			// bytes and turned into an RSA PrivateKey. The algorithm named by
			// DEFAULT_SIGN_ALGORITHMS then signs the UTF-8 bytes of content.
			InputStream inputStream = new ByteArrayInputStream(key.getBytes());

			PrivateKey priKey = null;
			String algorithm = DEFAULT_ALGORITHMS;
			if (!TextUtils.isEmpty(algorithm)) {
				KeyFactory kf = KeyFactory.getInstance(algorithm);

				// 读取私钥内容
				InputStream is = inputStream;
				InputStreamReader reader = new InputStreamReader(is);
				StringWriter writer = new StringWriter();

				StreamUtils.copyStream(reader, writer);
				byte[] encodedKey = Base64Codec.decodeBase64(writer.toString()
						.getBytes());

				priKey = kf.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
			}
			String sign_algorithm = DEFAULT_SIGN_ALGORITHMS;
			Signature signature = Signature.getInstance(sign_algorithm);
			signature.initSign(priKey);

			signature.update(content.getBytes(StandardCharsets.UTF_8));

			byte[] signed = signature.sign();

			String ret = new String(Base64Codec.encodeBase64(signed));

			return ret;
		} catch (Exception e) {
			// Any failure, from bad key text to an unknown algorithm, is printed with the content
			// attached and reported as an empty string instead of being thrown.
			Exception e1 = new Exception("RSAContent = " + content, e);
			e1.printStackTrace();
		}

		return "";
	}

	// Sorts keys in natural String order and joins key=value pairs with '&', skipping empty values
	// and applying no URL encoding; a null map gives null. For {b=2, a=1, c=""} the keys sort to
	// a, b, c, and the result is "a=1&b=2".
	public static String buildQueryString(Map<String, String> params) {

		if (params == null) {
			return null;
		}
		StringBuilder query = new StringBuilder();
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);

		for (int i = 0, size = keys.size(); i < size; i++) {
			String key = keys.get(i);
			String value = String.valueOf(params.get(key));

			if (value != null && value.length() > 0) {
				query.append((i == 0 ? "" : "&")).append(key).append("=")
						.append(value);
			}
		}

		return query.toString();
	}
}
