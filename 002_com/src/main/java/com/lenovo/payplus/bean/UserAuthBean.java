/*
 * Pairs an integer resultCode with the UserBean found under the JSON key body; VERIFIED is the
 * string "1".
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

public class UserAuthBean {
	@JsonField(name="resultCode")
	public int resultCode;
	@JsonField(name="body")
	public UserBean userBean;
	
	public static final String VERIFIED = "1";
}
