package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;

/**
 * A goods item of the app: feeType 1 is charged once whatever the quantity, other types at the
 * configured price.
 */
public class GoodsListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@r(a="feeId")
	public String feeId;
	@r(a="feeName")
	public String feeName;
	@r(a="feeType")
	public int feeType;
	@r(a="price")
	public int price;
}
