/*
 * Describes one payment option as an integer payType plus display and fee fields tagged with
 * @JsonField, and an isSelected flag that has no key. Five payType codes are recognized.
 * getPayPlusType, getPayTypeName and getPayTypeIc each branch on the same codes to give a
 * ProductCode type string, a localized label and a drawable id. For any other code they fall back
 * to "", "" and 0. The is* methods group the same codes.
 */
package com.lenovo.payplus.bean;

import android.content.Context;

import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

public class PayTypeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	public static final String VB = "vb";
	
	/**
	 * These are the five recognized payType codes; any other value sends every lookup below to its
	 * fallback and makes every is* test false.
	 */
	public static final int WEIXIN_SC = 47;
	public static final int ALI_SC = 42;
	public static final int WEIXIN_MB = 45;
	public static final int ALI_MB =40;
	public static final int PHONE =51;
	@JsonField(name="type")
	public int payType;
	@JsonField(name="discount")
	public int discount;
	@JsonField(name="name")
	public String name;
	@JsonField(name="twName")
	public String twName;
	@JsonField(name="enName")
	public String enName;
	@JsonField(name="productCode")
	public String productCode;
	@JsonField(name="feeRate")
	public int  feeRate;
	@JsonField(name="minFee")
	public int  minFee;
	@JsonField(name="order")
	public int order;
	@JsonField(name="visible")
	public int visible;
	
	public boolean isSelected;
	
	public PayTypeBean() {
		super();
	}
	
	public PayTypeBean(int payType) {
		super();
		this.payType = payType;
	}
	
	/**
	 * The name argument is a string-resource name: ResourceProxy resolves it to an id and the
	 * context supplies the text, so the field ends up holding the localized label, not the key.
	 */
	public PayTypeBean(Context context, String name, int payType) {
		super();
		this.name = context.getString(ResourceProxy.getString(context, name));
		this.payType = payType;
	}

	/**
	 * Maps payType to its ProductCode type, e.g. 45 (WEIXIN_MB) gives ProductCode.WX_MB.getType();
	 * a code outside the five gives an empty string.
	 */
	public String  getPayPlusType(){
		if(payType == WEIXIN_MB){
			return ProductCode.WX_MB.getType();
		}else if(payType == WEIXIN_SC){
			return ProductCode.WX_SC.getType();
		}else if(payType == ALI_MB){
			return ProductCode.ALI_MB.getType();
		}else if(payType == ALI_SC){
			return ProductCode.ALI_SC.getType();
		}else if(payType == PHONE){
			return ProductCode.SZF.getType();
		}
		return "";
	}
	
	public String getPayTypeName(Context mContext){
		if(payType == WEIXIN_MB){
			return mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_pay_type_weixin"));
		}else if(payType == WEIXIN_SC){
			return mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_pay_type_weixin_qr"));
		}else if(payType == ALI_MB){
			return mContext.getString(ResourceProxy.getString(mContext,"com_lenovo_pay_type_ali"));
		}else if(payType == ALI_SC){
			return mContext.getString(ResourceProxy.getString(mContext,"com_lenovo_pay_type_ali_qr"));
		}else if(payType == PHONE){
			return mContext.getString(ResourceProxy.getString(mContext,"com_lenovo_pay_type_szf"));
		}
		return "";
	}
	
	/**
	 * Returns a drawable resource id looked up by name through ResourceProxy; an unknown code
	 * yields 0 instead of an id.
	 */
	public int getPayTypeIc(Context mContext){
		if(payType == WEIXIN_MB){
			return ResourceProxy.getDrawable(mContext,"com_lenovo_pay_icon_weixin_mb");
		}else if(payType == WEIXIN_SC){
			return ResourceProxy.getDrawable(mContext,"com_lenovo_pay_icon_weixin_sc");
		}else if(payType == ALI_MB){
			return ResourceProxy.getDrawable(mContext,"com_lenovo_pay_icon_ali_mb");
		}else if(payType == ALI_SC){
			return ResourceProxy.getDrawable(mContext,"com_lenovo_pay_icon_ali_sc");
		}else if(payType == PHONE){
			return ResourceProxy.getDrawable(mContext,"com_lenovo_pay_icon_szf_mb");
		}
		return 0;
	}
	
	/**
	 * True for codes 45 and 40 only; isScType covers 42 and 47, and PHONE (51) falls in neither
	 * group.
	 */
	public boolean isMbType(){
		return payType == WEIXIN_MB || payType == ALI_MB;
	}
	public boolean isScType(){
		return payType == ALI_SC || payType == WEIXIN_SC;
	}
	public boolean isWeiXinMB(){
		return payType == WEIXIN_MB;
	}
	public boolean isSZF(){
		return payType == PHONE;
	}
}
