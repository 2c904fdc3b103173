/*
 * Encoder that passes option 0 to Base64, so it always uses the standard alphabet and never the
 * URL-safe one.
 */
package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * Base64 data encoder, the counterpart of Base16Encoder.
 */
public class Base64Encoder implements Encoder {

	@Override
	public String encode(byte[] src) throws Exception {
		return Base64.encodeBytes(src, 0);
	}

	@Override
	public byte[] decode(String base64String) throws Exception {
		return Base64.decode(base64String, 0);
	}
}
