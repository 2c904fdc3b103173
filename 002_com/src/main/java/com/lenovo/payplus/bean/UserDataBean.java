/*
 * JSON fields for the user in the user-info reply. PayInitManager copies userID, userName and
 * balance into userId, userAccount and balance.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

/**
 * The paying user as the cashier knows them; balance is in V-coins (fen).
 */
public class UserDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="userID")
	public String userID;
	@JsonField(name="userName")
	public String userName;
	@JsonField(name="balance")
	public int balance;
}
