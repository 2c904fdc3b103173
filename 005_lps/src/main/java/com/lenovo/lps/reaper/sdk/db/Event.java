package com.lenovo.lps.reaper.sdk.db;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Event {

	// 事件ID
	private String id;
	// 软件包名
	private String pkg;
	// 用户标识信息(账号）
	private String account;
	// sessionID
	private int sessionId;
	// 随机数
	private int randomVal;
	// 上次访问时间
	private long sessionTimePre;
	// 当前访问时间
	private long sessionTimeCur;
	// 浏览量
	private int visits;
	// 事件类型
	private String category;
	// 事件趋势
	private String action;
	// 事件名称
	private String label;
	// 事件属性
	private double value;
	// 网络状态
	private int networkStatus;
	// 网络类型
	private int netSubType;
	// USER ID
	private String userId;
	// USER ID 生成方式
	private String userIdClass;
	// 事件发生时间
	private long eventTime;
	// 应用版本号
	private int appVersionCode;
	// 应用版本名
	private String appVersionName;
	// 应用渠道
	private String appChannel;

	private Level prio;

	private ParamMap param;

	private long sessionTimeFirst;

	private final static Random RANDOM = new Random(System.currentTimeMillis());

	public Event() {

	}

	public Event(String id) {
		this.id = id;
	}

	public Event(String packageName, String account, String category,
			String action, String label, double value, String userId,
			String userIdClass, Level _prio, ParamMap _param) {

		this.id = new StringBuilder().append(packageName.hashCode()).append("_")
				.append(System.nanoTime()).append("_")
				.append(RANDOM.nextInt(Integer.MAX_VALUE)).toString();
		this.pkg = packageName;
		this.account = account;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
		this.userId = userId;
		this.userIdClass = userIdClass;
		this.prio = _prio;
		this.param = _param;
		this.eventTime = System.currentTimeMillis();

	}

	public Event(String id, String packageName, String account, int sessionId,
			int randomVal, long sessionTimeFirst, long sessionTimePre,
			long sessionTimeCur, int visits, String category, String action,
			String label, double value, int networkStatus, int netSubType,
			String userId, String userIdClass, long eventTime,
			int appVersionCode, String appVersionName, String appChannel,
			Level _prio, ParamMap _param) {

		this.id = id;
		this.pkg = packageName;
		this.account = account;
		this.sessionId = sessionId;
		this.randomVal = randomVal;
		this.sessionTimeFirst = sessionTimeFirst;
		this.sessionTimePre = sessionTimePre;
		this.sessionTimeCur = sessionTimeCur;
		this.visits = visits;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
		this.networkStatus = networkStatus;
		this.netSubType = netSubType;
		this.userId = userId;
		this.userIdClass = userIdClass;
		this.eventTime = eventTime;
		this.appVersionCode = appVersionCode;
		this.appVersionName = appVersionName;
		this.appChannel = appChannel;
		this.prio = _prio;
		this.param = _param;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getRandomVal() {
		return randomVal;
	}

	public void setRandomVal(int randomVal) {
		this.randomVal = randomVal;
	}

	public Long getSessionTimeFirst() {
		return sessionTimeFirst;
	}

	public void setSessionTimeFirst(long sessionTimeFirst) {
		this.sessionTimeFirst = sessionTimeFirst;
	}

	public long getSessionTimePre() {
		return sessionTimePre;
	}

	public void setSessionTimePre(long sessionTimePre) {
		this.sessionTimePre = sessionTimePre;
	}

	public long getSessionTimeCur() {
		return sessionTimeCur;
	}

	public void setSessionTimeCur(long sessionTimeCur) {
		this.sessionTimeCur = sessionTimeCur;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(int networkStatus) {
		this.networkStatus = networkStatus;
	}

	public int getNetSubType() {
		return netSubType;
	}

	public void setNetSubType(int netSubType) {
		this.netSubType = netSubType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIdClass() {
		return userIdClass;
	}

	public void setUserIdClass(String userIdClass) {
		this.userIdClass = userIdClass;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public Level getPriority() {
		return prio;
	}

	public void setPriority(Level prio) {
		this.prio = prio;
	}

	public ParamMap getParamMap() {
		return param;
	}

	public void setParamMap(ParamMap param) {
		this.param = param;
	}

	public long getTimestampEvent() {
		return this.eventTime;
	}

	public int getLogType() {
		if (getCategory().equals("__PAGEVIEW__")) {
			return (int) getValue();
		}
		return 0;
	}

	public String getParamName(int index) {
		return null == param ? "" : param.getName(index);
	}

	public String getParamValue(int index) {
		return null == param ? "" : param.getValue(index);
	}

	public String getExtraParamsWithString() {
		if (null == param) {
			return "";
		}
		Map<String, String> map = param.getExtraParams();
		if (map.size() == 0) {
			return "";
		}
		String pattern = "%s\u0003%s\u0002";
		Set<Map.Entry<String, String>> set=map.entrySet();
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String,String> entry:set) {
			sb.append(String.format(pattern, entry.getKey(), entry.getValue()));
		}

		return sb.substring(0, sb.length() - 1);
	}

	public static boolean check(String catagory, String action, double value) {
		if (catagory == null || catagory.length() == 0 || action == null || action.length() == 0) {
			if (Logger.isEnabled()) {
				Logger.e("event category and action must not be null or empty. category="
						+ (catagory == null ? "null" : catagory)
						+ " action="
						+ (action == null ? "null" : action));
			}
			return false;
		}

		if (ServerConfigStorage.getInstance().isSampled(catagory, action, value)) {
			return true;
		}

		else {
			if (Logger2.isEnabled()) {
				Logger.d("server config the event is no need send: category: " + catagory + " action: " + action + "value: " + value);
			}
			return false;
		}

	}

	private String getParamMapString(ParamMap param) {
		ParamMap tmp = param;
		if (tmp == null) {
			tmp = new ParamMap();
		}
		return tmp.toString();
	}

	private int getPriority(Level l) {
		if (null == l) {
			return 1;
		} else {
			return l.ordinal();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb =new StringBuilder();
		sb.append(this.id);
		sb.append("\1");
		sb.append(this.pkg);
		sb.append("\1");
		sb.append(this.account);
		sb.append("\1");
		sb.append(this.sessionId);
		sb.append("\1");
		sb.append(this.randomVal);
		sb.append("\1");
		sb.append(this.sessionTimeFirst);
		sb.append("\1");
		sb.append(this.sessionTimePre);
		sb.append("\1");
		sb.append(this.sessionTimeCur);
		sb.append("\1");
		sb.append(this.visits);
		sb.append("\1");
		sb.append(this.category);
		sb.append("\1");
		sb.append(this.action);
		sb.append("\1");
		sb.append(this.label);
		sb.append("\1");
		sb.append(this.value);
		sb.append("\1");
		sb.append(this.networkStatus);
		sb.append("\1");
		sb.append(this.netSubType);
		sb.append("\1");
		sb.append(this.userId);
		sb.append("\1");
		sb.append(this.userIdClass);
		sb.append("\1");
		sb.append(this.eventTime);
		sb.append("\1");
		sb.append(this.appVersionCode);
		sb.append("\1");
		sb.append(this.appVersionName);
		sb.append("\1");
		sb.append(this.appChannel);
		sb.append("\1");
		sb.append(getPriority(this.prio));
		sb.append("\1");
		sb.append(getParamMapString(this.param));
		return sb.toString();				
	}
	
}
