/*
 * Builds the query string of the params map and signs it, so only the values present at the call
 * are covered.
 */
package com.lenovo.payplussdk.core;

import com.lenovo.payplussdk.util.crypto.RsaSigner;

/**
 * Signs request parameters: the non-empty ones sorted by key as "k1=v1&k2=v2", RSA2 with the
 * merchant's private key.
 */
public final class Signer {

	public static String sign(Params params, String privateKey) {
		return RsaSigner.sign(com.lenovo.pop.security.RsaSigner.buildQueryString(params.map), privateKey);
	}
}
