/*
 * JSON reply mapped by JsonField. PayInitManager treats a null body as an error; otherwise it
 * copies the body's fields into its state.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

/**
 * Reply of the cashier's user-info request: balance, coupons and default pay type.
 */
public class UserInitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="resultCode")
	public int resultCode;
	@JsonField(name="body")
	public UserInitBodyBean body;
}
