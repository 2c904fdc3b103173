package com.lenovo.payplus.bean;

import android.text.TextUtils;

import com.lenovo.pop.d.r;

import java.io.Serializable;
import java.util.List;

/**
 * Voucher from the server; identity depends only on chargeOrderId.
 */
public class VoucherBean implements Serializable{
	private static final long serialVersionUID = 1L;
	@r(a="chargeOrderId")
	public String chargeOrderId;
	@r(a="vCurrencyCouponsName")
	public String vCurrencyCouponsName;
	@r(a="activityName")
	public String activityName;
	@r(a="startDate")
	public String startDate;
	@r(a="expireDate")
	public String expireDate;
	@r(a="amount")
	public int amount;
	@r(a="validDate")
	public int validDate;
	@r(a="availableAmount")
	public int availableAmount;
	@r(a="fullReductInfo")
	public String fullReductInfo;
	@r(a="fullReductInfo_full")
	public String fullReductInfo_full;
	@r(a="fullReductInfo_reduct")
	public String fullReductInfo_reduct;
	@r(a="fullReduct")
	public String fullReduct;
	@r(a="vbLimitDesc")
	public String vbLimitDesc;
	
	@r(a="vbIsLimit")
	public boolean vbIsLimit;
	@r(a="vbLimitType")
	public String vbLimitType;
	@r(a="vbLimitGame")
	public List<String> vbLimitGame;
	@r(a="limitGame")
	public String limitGame;
	
//	是否显示“没进详情”
	public boolean isShowDetails = false;
//	判断用户界面UI显示选中还是否
	public boolean isSelected = false;
	
//	是否有满减优惠
	public boolean isFullReduct() {
		// A null or empty fullReduct string means there is no reduction; any other text, even
		// whitespace, counts as one.
		if (!TextUtils.isEmpty(fullReduct) ) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((chargeOrderId == null) ? 0 : chargeOrderId.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VoucherBean other = (VoucherBean) obj;
		if (chargeOrderId == null) {
			if (other.chargeOrderId != null)
				return false;
		} else if (!chargeOrderId.equals(other.chargeOrderId))
			return false;
		return true;
	}
}
