package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * Serialized channel settings, with each field bound to the JSON key named in its annotation.
 */
public class ChannelBean implements Serializable{
	private static final long serialVersionUID = 1L;
	@r(a="appId")
	public String appId;
	@r(a="notifyUrl")
	public String notifyUrl;
	@r(a="privateKey")
	public String privateKey;
	@r(a="merchantId")
	public String merchantId;
}
