/*
 * Carries four strings whose @JsonField tags name the JSON keys they map to; Serializable with
 * serialVersionUID 1.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

public class ChannelBean implements Serializable{
	private static final long serialVersionUID = 1L;
	@JsonField(name="appId")
	public String appId;
	@JsonField(name="notifyUrl")
	public String notifyUrl;
	@JsonField(name="privateKey")
	public String privateKey;
	@JsonField(name="merchantId")
	public String merchantId;
}
