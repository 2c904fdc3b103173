package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * Channel credentials bound by annotation; unlike ChannelBean it also carries a publicKey.
 */
public class PayChannelBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="appId")
	public String appId;
	@r(a="publicKey")
	public String publicKey;
	@r(a="privateKey")
	public String privateKey;
	@r(a="merchantId")
	public String merchantId;
	@r(a="notifyUrl")
	public String notifyUrl;
}
