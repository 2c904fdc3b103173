/*
 * Holds an integer resultCode, an error URL and message, and a nested ResultBodyBean under the key
 * body, each field tagged with its own @JsonField key.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

public class PayResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="resultCode")
	public int resultCode;
	@JsonField(name="errorUrl")
	public String errorUrl;
	@JsonField(name="errorMsg")
	public String errorMsg;
	@JsonField(name="body")
	public ResultBodyBean body;
}
