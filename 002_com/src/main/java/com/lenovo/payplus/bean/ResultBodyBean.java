/*
 * Holds the nested body of a PayResultBean: chargeOrderId and transID strings and an integer
 * balance, each under its @JsonField key.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

public class ResultBodyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="chargeOrderId")
	public String chargeOrderId;
	@JsonField(name="transID")
	public String transID;
	@JsonField(name="balance")
	public int balance;
}
