package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

/**
 * Not Serializable, unlike UserBean which it wraps under the "body" key.
 */
public class UserAuthBean {
	@r(a="resultCode")
	public int resultCode;
	@r(a="body")
	public UserBean userBean;
	
	/**
	 * Value compared against UserBean.isVerified, which is held as a string.
	 */
	public static final String VERIFIED = "1";
}
