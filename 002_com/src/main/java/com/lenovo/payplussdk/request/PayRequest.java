/*
 * Builds the parameter map of one trade. The constructor copies the client's parameters and fixes
 * signType and version, each setter adds one key, and the getters read keys back, giving null
 * until set. The QR size is kept in fields, outside the map.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.PayPlusClient;
import com.lenovo.payplussdk.core.Params;

/**
 * Parameters of a trade on the payment platform; starts with the client's merchant and app ids.
 */
public class PayRequest {
	protected final Params params = new Params();
	public int qrWidth;
	public int qrHeight;

	public PayRequest(PayPlusClient client) {
		// Entries are copied, so later changes to the client's params don't reach this request.
		params.map.putAll(client.getClentParams().map);
		// These are added after the client's entries, so their values win if the client map
		// carries the same keys.
		params.add("signType", "RSA2");
		params.add("version", "1.0");
	}

	public Params getParams() {
		// Returns the live Params, so changes made through it change this request.
		return params;
	}

	public String getProductCode() {
		return params.map.get("productCode");
	}

	public String getOrderId() {
		return params.map.get("outOrderId");
	}

	public PayRequest productCode(String productCode) {
		params.add("productCode", productCode);
		return this;
	}

	public PayRequest outOrderId(String outOrderId) {
		params.add("outOrderId", outOrderId);
		return this;
	}

	public PayRequest payFee(String payFee) {
		params.add("payFee", payFee);
		return this;
	}

	public PayRequest goodsName(String goodsName) {
		params.add("goodsName", goodsName);
		return this;
	}

	public PayRequest nonceStr(String nonceStr) {
		params.add("nonceStr", nonceStr);
		return this;
	}

	public PayRequest userId(String userId) {
		params.add("userId", userId);
		return this;
	}

	public PayRequest userAccount(String userAccount) {
		params.add("userAccount", userAccount);
		return this;
	}

	public PayRequest notifyUrl(String notifyUrl) {
		params.add("notifyUrl", notifyUrl);
		return this;
	}

	/**
	 * Size of the QR code image for the scanned-code products.
	 */
	public PayRequest qeCodeSize(int width, int height) {
		qrWidth = width;
		qrHeight = height;
		return this;
	}
}
