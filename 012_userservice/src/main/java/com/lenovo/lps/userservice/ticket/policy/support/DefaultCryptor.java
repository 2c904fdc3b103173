/*
 * Pass-through Cryptor: both methods return the input array itself, unchanged.
 */
package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * 加解密工具，默认实现
 */
public class DefaultCryptor implements Cryptor {
	
	
	@Override
	public byte[] crpyt(byte[] src) throws Exception {
		return src;
	}

	@Override
	public byte[] decrypt(byte[] src) throws Exception {
		return src;
	}

}
