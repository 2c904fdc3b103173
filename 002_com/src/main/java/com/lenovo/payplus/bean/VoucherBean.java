/*
 * Describes one voucher entry. Its chargeOrderId, names, date strings, integer amounts,
 * full-reduction texts and game-limit fields are bound to @JsonField keys. isShowDetails and
 * isSelected are local flags with no key. Identity rests only on chargeOrderId, which both equals
 * and hashCode use.
 */
package com.lenovo.payplus.bean;

import android.text.TextUtils;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;
import java.util.List;

public class VoucherBean implements Serializable{
	private static final long serialVersionUID = 1L;
	@JsonField(name="chargeOrderId")
	public String chargeOrderId;
	@JsonField(name="vCurrencyCouponsName")
	public String vCurrencyCouponsName;
	@JsonField(name="activityName")
	public String activityName;
	@JsonField(name="startDate")
	public String startDate;
	@JsonField(name="expireDate")
	public String expireDate;
	@JsonField(name="amount")
	public int amount;
	@JsonField(name="validDate")
	public int validDate;
	@JsonField(name="availableAmount")
	public int availableAmount;
	@JsonField(name="fullReductInfo")
	public String fullReductInfo;
	@JsonField(name="fullReductInfo_full")
	public String fullReductInfo_full;
	@JsonField(name="fullReductInfo_reduct")
	public String fullReductInfo_reduct;
	@JsonField(name="fullReduct")
	public String fullReduct;
	@JsonField(name="vbLimitDesc")
	public String vbLimitDesc;
	
	@JsonField(name="vbIsLimit")
	public boolean vbIsLimit;
	@JsonField(name="vbLimitType")
	public String vbLimitType;
	/**
	 * Game limits are held both as this string list and as the single string limitGame; nothing
	 * here reconciles the two.
	 */
	@JsonField(name="vbLimitGame")
	public List<String> vbLimitGame;
	@JsonField(name="limitGame")
	public String limitGame;
	
//	是否显示“没进详情”
	public boolean isShowDetails = false;
//	判断用户界面UI显示选中还是否
	public boolean isSelected = false;
	
//	是否有满减优惠
	public boolean isFullReduct() {
		// TextUtils.isEmpty treats null and "" alike, so only a fullReduct with at least one
		// character counts; fullReductInfo and its _full and _reduct parts are not consulted.
		if (!TextUtils.isEmpty(fullReduct) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Hashes chargeOrderId alone to match equals. A null id hashes to 31, and all vouchers with
	 * null ids equal each other, so a HashSet keeps only one of them.
	 */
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
