package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * Server reply for a payment; body stays null when the reply has no body.
 */
public class PayResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="resultCode")
	public int resultCode;
	@r(a="errorUrl")
	public String errorUrl;
	@r(a="errorMsg")
	public String errorMsg;
	@r(a="body")
	public ResultBodyBean body;
}
