/*
 * Same parameters as PayRequest; the caller sets the trade's keys through its setters.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.PayPlusClient;

/**
 * Asks the platform to cancel a trade.
 */
public class RescissionRequest extends PayRequest {

	public RescissionRequest(PayPlusClient client) {
		super(client);
	}
}
