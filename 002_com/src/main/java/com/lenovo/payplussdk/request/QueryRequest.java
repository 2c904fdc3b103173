/*
 * Takes the same client parameters and setters as PayRequest, adding none.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.PayPlusClient;

/**
 * Asks the platform for the state of a trade.
 */
public class QueryRequest extends PayRequest {

	public QueryRequest(PayPlusClient client) {
		super(client);
	}
}
