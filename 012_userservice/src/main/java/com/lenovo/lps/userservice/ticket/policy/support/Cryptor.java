package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * 加解密工具，只需加入实现即可完成对流文件的加解密操作
 */
public interface Cryptor {

	/**
	 * 加密处理
	 * @param src 本文文件流
	 * @return 加密流
	 * @throws Exception
	 */
	public byte[] crpyt(byte[] src) throws Exception;
	
	/**
	 * 解密处理
	 * @param src 加密文件流流
	 * @return 本文文件流
	 * @throws Exception
	 */
	public byte[] decrypt(byte[] src) throws Exception;
	
}
