/*
 * Carries five strings, appId, publicKey, privateKey, merchantId and notifyUrl, each tagged with a
 * @JsonField key of the same name; Serializable, version 1.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

public class PayChannelBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="appId")
	public String appId;
	@JsonField(name="publicKey")
	public String publicKey;
	@JsonField(name="privateKey")
	public String privateKey;
	@JsonField(name="merchantId")
	public String merchantId;
	@JsonField(name="notifyUrl")
	public String notifyUrl;
}
