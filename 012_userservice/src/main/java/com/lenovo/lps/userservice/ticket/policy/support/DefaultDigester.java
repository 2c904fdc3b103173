/*
 * Placeholder Digester whose digest is always empty and whose matches is always false.
 */
package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * 默认摘要协议
 */
public class DefaultDigester implements Digester {

	@Override
	public byte[] digest(byte[] src) {
		return new byte[0];
	}

	public boolean matches(byte[] byteArray1, byte[] byteArray2) throws Exception {
		return false;
	}

}
