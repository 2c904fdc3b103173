/*
 * Groups nested data under @JsonField keys: version strings, app name and payment tip, a
 * ChannelBean, two PayTypeBean lists from channelList and channelListOther, a GoodsListBean list
 * and a ConfigListBean. The lists have no initializer, so they stay null until assigned.
 */
package com.lenovo.payplus.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;
import java.util.List;

public class UserBodyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JsonField(name="paymentTip")
	public String paymentTip;
	
	@JsonField(name="configVer")
	public String configVer;
	
	@JsonField(name="appName")
	public String appName;
	@JsonField(name="appConfigVer")
	public String appConfigVer;
	
	@JsonField(name="channel")
	public ChannelBean channel;
	
	@JsonField(name="channelList")
	public List<PayTypeBean> channelList;
	@JsonField(name="channelListOther")
	public List<PayTypeBean> channelListOther;
	
	@JsonField(name="goodsList")
	public List<GoodsListBean> goodsList;
	
	@JsonField(name="configList")
	public ConfigListBean configList;
}
