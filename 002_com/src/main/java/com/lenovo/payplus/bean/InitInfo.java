package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * Reply of the cashier's init request.
 */
public class InitInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="resultCode")
	public int resultCode;
	@r(a="body")
	public UserBodyBean body;
}
