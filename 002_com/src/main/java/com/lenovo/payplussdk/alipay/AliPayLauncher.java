/*
 * A single shared launcher holds the callback and request of the current Alipay trade. Both must
 * be set before either method runs, since payByClient and the static payByWeb read them from INIT.
 */
package com.lenovo.payplussdk.alipay;

import android.app.Activity;

import com.lenovo.payplussdk.api.PayH5Activity;
import com.lenovo.payplussdk.api.PayPlusCallBack;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.payplussdk.api.ZXingUtils;
import com.lenovo.payplussdk.core.Logger;
import com.lenovo.payplussdk.request.PayRequest;

/**
 * Alipay hand-off: the client products are paid by scanning the trade's code with the Alipay app,
 * the web products in the H5 page.
 */
public enum AliPayLauncher {
	INIT;

	public PayPlusCallBack callback;
	public PayRequest request;

	/**
	 * Hands the trade data back as a QR code for the Alipay app to scan.
	 */
	public void payByClient(String data) {
		Logger.trace();
		// The QR image uses the request's qrWidth and qrHeight, which stay 0 unless qeCodeSize was
		// called.
		callback.onBackQR(data, ZXingUtils.createQRImage(data, request.qrWidth, request.qrHeight));
	}

	/**
	 * Opens the Alipay H5 page of the trade.
	 */
	public static void payByWeb(Activity activity, String url) {
		PayH5Activity.setPlusCallBack(INIT.callback);
		// Always passes the ALI_MB code, whatever product code the request carries; the callback
		// is registered before the page starts.
		PayH5Activity.startActivity(activity, ProductCode.ALI_MB.getType(), INIT.request.getOrderId(), url);
	}
}
