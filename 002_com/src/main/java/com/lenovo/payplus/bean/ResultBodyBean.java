package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * Body of a payment result; balance is 0 when the key is absent.
 */
public class ResultBodyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="chargeOrderId")
	public String chargeOrderId;
	@r(a="transID")
	public String transID;
	@r(a="balance")
	public int balance;
}
