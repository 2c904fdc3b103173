package com.lenovo.payplussdk.api;

import android.graphics.Bitmap;

import com.lenovo.payplussdk.bean.RechargeBean;

import java.util.List;

/**
 * Every method has an empty default, so callers override only the events they handle.
 */
public abstract class PayPlusCallBack {

	/**
	 * 对于没有自己二维码的用户 提供该方法，获取二维码
	 * 
	 * @param orderId
	 *            订单号
	 * @param bmp
	 *            二维码bitmap
	 */
	public void onBackQR(String orderId, Bitmap bmp) {

	}

	/**
	 * Called when success to get the payment data
	 * 
	 * @param code
	 *            返回码
	 * @param message
	 *            消息
	 * @param data
	 *            成功返回数据，此数据可能是支付渠道的参数信息 例如: 支付宝客户端与H5支付是不一样的，微信支付PayReq
	 *            与 H5支付也是不一样的，用户可根据自己的产品渠道，自己完成支付功能实现，此分发的参数有时候可能不止orderId
	 */
	public void onSucess(String code, String message, String data) {

	}

	/**
	 * Called when fail to get the payment data
	 * 
	 * @param code
	 *            返回码
	 * @param message
	 *            消息
	 * @param data
	 *            失败返回数据，此数据可能是支付渠道的参数信息 例如: 支付宝客户端与H5支付是不一样的，微信支付PayReq
	 *            与 H5支付也是不一样的，用户可根据自己的产品渠道，自己完成支付功能实现，此分发的参数有时候可能不止orderId
	 */
	public void onFailed(String code, String message, String data) {

	}

	/**
	 * 适用于电易付充值(电易付渠道的充值面额)
	 * 
	 * @param code
	 *            返回的原始数据
	 * @param rechargeBeans
	 *            支持的面额类型
	 */
	public void onSzfRechange(String code, List<RechargeBean> rechargeBeans) {

	}
}
