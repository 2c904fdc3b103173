package com.lenovo.payplus.bean;

import com.lenovo.pop.d.r;

import java.io.Serializable;
import java.util.List;

/**
 * Init payload; the lists stay null when their keys are missing, so check them before iterating.
 */
public class UserBodyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@r(a="paymentTip")
	public String paymentTip;
	
	@r(a="configVer")
	public String configVer;
	
	@r(a="appName")
	public String appName;
	@r(a="appConfigVer")
	public String appConfigVer;
	
	@r(a="channel")
	public ChannelBean channel;
	
	@r(a="channelList")
	public List<PayTypeBean> channelList;
	@r(a="channelListOther")
	public List<PayTypeBean> channelListOther;
	
	@r(a="goodsList")
	public List<GoodsListBean> goodsList;
	
	@r(a="configList")
	public ConfigListBean configList;
}
