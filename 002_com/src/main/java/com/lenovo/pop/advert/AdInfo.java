/*
 * A plain serializable record of one advert and its show state. It has no serialVersionUID, so its
 * stream id follows the fields, and copies serialized before a field change no longer read back.
 */
package com.lenovo.pop.advert;

import java.io.Serializable;

/**
 * One advert of the ad server's list (ResponseParser fills it), cached with its show state.
 * type: 0 plain, 1 V-coin, 2 activation code.
 */
public class AdInfo implements Serializable {
	public String id;
	public String version;
	public long beginTime;
	public long endTime;
	public boolean shown;
	public String imageUrl;
	public String resourceSuffix;
	public String webUrl;
	public String buttonName;
	public String adwordType;
	public String appListJson;
	public String appAdwordId;
	public String vbActivityId;
	public String html;
	public boolean showButton;
	public String title;
	public int type;
	public String activeCode;
	public String vcoinEventId;
	public String md5;
	public String priority;
	public int style;
	public boolean dismissed;
	public boolean valid;
}
