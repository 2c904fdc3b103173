package com.lenovo.payplussdk.core;

import android.text.TextUtils;

import com.lenovo.payplussdk.util.crypto.RsaSigner;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the non-empty ones sorted by key as "k1=v1&k2=v2", RSA2 with the
 * merchant's private key.
 */
public final class Signer {

	public static String sign(Params params, String privateKey) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params.map).entrySet()) {
			if (!TextUtils.isEmpty(e.getValue())) {
				content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return RsaSigner.sign(content.toString(), privateKey == null ? "" : privateKey);
	}
}
