/*
 * Maps the query reply's resultCode and its nested body.orderStatus through JsonField. Body is a
 * separate serializable class so that the nested object can be parsed into it.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

/**
 * Reply of the charge query: orderStatus 1 is paid, 2 a failed query, anything else not paid.
 */
public class QueryResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="resultCode")
	public int resultCode;
	@JsonField(name="body")
	public Body body;

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		@JsonField(name="orderStatus")
		public int orderStatus;
	}
}
