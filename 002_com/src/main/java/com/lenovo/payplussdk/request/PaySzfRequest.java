/*
 * A PayRequest that also carries the card type, number and password.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.PayPlusClient;

/**
 * A trade paid with a prepaid phone card.
 */
public class PaySzfRequest extends PayRequest {

	public PaySzfRequest(PayPlusClient client) {
		super(client);
	}

	/**
	 * The card setters return PaySzfRequest, but the inherited setters return PayRequest. Chain
	 * the card setters before calling, say, payFee.
	 */
	public PaySzfRequest cardType(String cardType) {
		params.add("cardType", cardType);
		return this;
	}

	public PaySzfRequest cardNumber(String cardNumber) {
		params.add("cardNumber", cardNumber);
		return this;
	}

	public PaySzfRequest cardPassword(String cardPassword) {
		params.add("cardPassword", cardPassword);
		return this;
	}
}
