package com.lenovo.payplussdk.api;

/**
 * Both methods receive the raw response body for the caller to parse.
 */
public interface RescissionCallBack {

	/**
	 * Called when success to get the payment data
	 * 
	 * @param code
	 *            返回状态码
	 * @param message
	 *            消息
	 * @param data
	 *            返回的最原始数据 需要自己解析
	 */
	public void onSucess(String code, String message, String data);

	/**
	 * Called when fail to get the payment data
	 * 
	 * @param code
	 *            返回状态码
	 * @param message
	 *            消息
	 * @param data
	 *            返回的最原始数据 需要自己解析
	 */
	public void onFailed(String code, String message, String data);
}
