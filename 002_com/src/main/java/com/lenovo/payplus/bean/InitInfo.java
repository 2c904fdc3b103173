/*
 * JSON reply mapped by JsonField names. PayInitManager.setInitInfo reads only body, and from it
 * goodsList, channelList and channel.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

/**
 * Reply of the cashier's init request.
 */
public class InitInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@JsonField(name="resultCode")
	public int resultCode;
	@JsonField(name="body")
	public UserBodyBean body;
}
