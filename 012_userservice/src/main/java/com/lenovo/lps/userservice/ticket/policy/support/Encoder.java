package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * 数据编码解码工具，只需要加入实现即可完成对流文件的编码解码操作
 */
public interface Encoder {

	/**
	 * 编码操作
	 * @param src 待处理的文件流
	 * @return 处理后的文件流
	 * @throws Exception
	 */
	public String encode(byte[] src) throws Exception;
	
	/**
	 * 解码操作
	 * @param hexString 待处理的编码后的字符串
	 * @return 处理后的文件流
	 * @throws Exception
	 */
	public byte[] decode(String hexString) throws Exception;
	
}
