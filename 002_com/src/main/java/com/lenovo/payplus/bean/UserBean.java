/*
 * Holds a user's account data under @JsonField keys. It has integer amounts such as balance,
 * cashBalance, cashCost, couponCost and finalPrice. It has integer flags such as vip, overLimit,
 * showRealAuth and overSixteen. It also has strings such as userID, guiding, isVerified and
 * realNameTip.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="userType")
	public int userType;
	@JsonField(name="balance")
	public int balance;
	@JsonField(name="cashBalance")
	public int cashBalance;
	@JsonField(name="cashCost")
	public int cashCost;
	@JsonField(name="couponCost")
	public int couponCost;
	@JsonField(name="finalPrice")
	public int finalPrice;
	@JsonField(name="vip")
	public int vip;

	@JsonField(name="userID")
	public String userID;
	@JsonField(name="guiding")
	public String guiding;
	@JsonField(name="rechargeCode")
	public int rechargeCode;
	@JsonField(name="overLimit")
	public int overLimit;
	
	@JsonField(name="isVerified")
	public String isVerified;
	@JsonField(name="showRealAuth")
	public int showRealAuth;
	@JsonField(name="realNameTip")
	public String realNameTip;
	@JsonField(name="isActive")
	public int isActive;
	
	@JsonField(name="overSixteen")
	public int overSixteen;
	
	@JsonField(name="showNameId")
	public int showNameId;

	/**
	 * Only the exact value 1 counts as over the limit; 0, 2 or a negative value all return false.
	 */
	public boolean isOverLimit(){
		if(overLimit == 1){
			return true;
		}else{
			return false;
		}
	}
}
