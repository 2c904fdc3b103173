package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * The paying user as the cashier knows them; balance is in V-coins (fen).
 */
public class UserDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="userID")
	public String userID;
	@r(a="userName")
	public String userName;
	@r(a="balance")
	public int balance;
}
