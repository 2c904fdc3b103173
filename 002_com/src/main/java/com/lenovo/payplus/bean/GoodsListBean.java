/*
 * Each field is filled from the JSON key of the same name in the init reply. PayInitManager stores
 * these items in a map keyed by feeId.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

/**
 * A goods item of the app: feeType 1 is charged once whatever the quantity, other types at the
 * configured price.
 */
public class GoodsListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="feeId")
	public String feeId;
	@JsonField(name="feeName")
	public String feeName;
	@JsonField(name="feeType")
	public int feeType;
	@JsonField(name="price")
	public int price;
}
