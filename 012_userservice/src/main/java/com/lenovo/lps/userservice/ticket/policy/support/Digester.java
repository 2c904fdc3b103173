package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * 摘要工具，只需加入实现即可完成对流文件的摘要操作
 */
public interface Digester {

	/**
	 * 摘要处理
	 * @param src 本文文件流
	 * @return 摘要流
	 * @throws Exception
	 */
	public byte[] digest(byte[] src) throws Exception;

}
