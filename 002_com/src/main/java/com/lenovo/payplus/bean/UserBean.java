package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * User state from the server; int flags default to 0 when their key is absent.
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="userType")
	public int userType;
	@r(a="balance")
	public int balance;
	@r(a="cashBalance")
	public int cashBalance;
	@r(a="cashCost")
	public int cashCost;
	@r(a="couponCost")
	public int couponCost;
	@r(a="finalPrice")
	public int finalPrice;
	@r(a="vip")
	public int vip;

	@r(a="userID")
	public String userID;
	@r(a="guiding")
	public String guiding;
	@r(a="rechargeCode")
	public int rechargeCode;
	@r(a="overLimit")
	public int overLimit;
	
	@r(a="isVerified")
	public String isVerified;
	@r(a="showRealAuth")
	public int showRealAuth;
	@r(a="realNameTip")
	public String realNameTip;
	@r(a="isActive")
	public int isActive;
	
	@r(a="overSixteen")
	public int overSixteen;
	
	@r(a="showNameId")
	public int showNameId;

	/**
	 * Only the exact value 1 counts as over the limit; any other value, including 0, returns
	 * false.
	 */
	public boolean isOverLimit(){
		if(overLimit == 1){
			return true;
		}else{
			return false;
		}
	}
}
