package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * Reply of the cashier's user-info request: balance, coupons and default pay type.
 */
public class UserInitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="resultCode")
	public int resultCode;
	@r(a="body")
	public UserInitBodyBean body;
}
