package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;
import java.util.List;

/**
 * Init reply body; userDefaultPayType is 0 when the key is absent, which matches no PayTypeBean
 * code.
 */
public class UserInitBodyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@r(a="appName")
	public String appName;
	@r(a="appId")
	public String appId;
	@r(a="appConfigVer")
	public String appConfigVer;
	
	@r(a="paymentTip")
	public String paymentTip;
	
	@r(a="userInfo")
	public UserDataBean userInfo;
	
	@r(a="voucher")
	public List<VoucherBean> voucher;

    @r(a = "userDefaultPayType")
    public int userDefaultPayType;
}
