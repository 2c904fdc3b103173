/*
 * Holds app name, id and config version, a payment tip, a nested UserDataBean, a list of
 * VoucherBean entries and the integer userDefaultPayType, each bound to its @JsonField key.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;
import java.util.List;

public class UserInitBodyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JsonField(name="appName")
	public String appName;
	@JsonField(name="appId")
	public String appId;
	@JsonField(name="appConfigVer")
	public String appConfigVer;
	
	@JsonField(name="paymentTip")
	public String paymentTip;
	
	@JsonField(name="userInfo")
	public UserDataBean userInfo;
	
	@JsonField(name="voucher")
	public List<VoucherBean> voucher;

    @JsonField(name = "userDefaultPayType")
    public int userDefaultPayType;
}
