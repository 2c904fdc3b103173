/*
 * A single shared entry point for the tracking engine. Nearly every public method logs the call
 * and forwards it to the TrackerCore singleton, while a few queries go to ConfigManager,
 * ServerConfigStorage or AppSessionManager instead. Most forwards sit in a try/catch that logs any
 * Exception through Logger2 and swallows it, so the host app does not see the failure; methods
 * that return a value fall back to null or -1. The shorter overloads fill in defaults and funnel
 * into a small set of TrackerCore calls. Apart from the singleton, the only state held here is the
 * stopReportData flag.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.device.AppSessionManager;
import com.lenovo.lps.reaper.sdk.util.AddressType;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;

public final class AnalyticsTracker
{

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AnalyticsTracker instance = new AnalyticsTracker();
	/**
	 * Written only by stopEventReport and read only by isStopReportData in this class; nothing
	 * here resets it, so once set it stays true for the process.
	 */
	private boolean stopReportData;

	public static AnalyticsTracker getInstance()
	{
		return instance;
	}

	public void showLog(boolean debugEnabled)
	{
		// Not wrapped in try/catch, so an exception from the core reaches the caller.
		TrackerCore.getInstance().setDebugLog(debugEnabled);
	}

	public void setInterOsVersion(boolean saveAppVersion)
	{
		// The flag is handed unchanged and unguarded to TrackerCore.setTraceEnabled.
		TrackerCore.getInstance().setTraceEnabled(saveAppVersion);
	}

	public void initialize(final Context context)
	{
		try
		{
			Logger.info("sdk initialize");
			// Failures are only logged, so a caller cannot tell from this call whether start-up
			// worked; isTrackerInitialized reports the session state afterwards.
			TrackerCore.getInstance().resumeStart(context);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when initialize.", ex);
		}
	}

	public void unInitialize(boolean synchronous)
	{
		try
		{
			Logger.info("sdk unInitialize");
			// The synchronous flag is passed through to flushEvents unchanged.
			TrackerCore.getInstance().flushEvents(synchronous);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when unInitialize.", ex);
		}
	}

	/**
	 * 强制发送用户数据
	 * 
	 * @param synchronous
	 */
	public void forceFlush(boolean synchronous)
	{
		try
		{
			// Same wiring as unInitialize but through dispatchEventQueue; synchronous is forwarded
			// as given.
			TrackerCore.getInstance().dispatchEventQueue(synchronous);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "force flush.", ex);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void smartInitialize(Context context)
	{
		try
		{
			Logger.info("sdk smartInitialize");
			TrackerCore.getInstance().smartInitialize(context);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when smartInitialize.", ex);
		}
	}

	/**
	 * 设置发送类型
	 * 
	 * @param sendType
	 */
	public void sendType(int sendType)
	{
		try
		{
			// The int goes to TrackerCore.setSessionLimit as is, with no range check here.
			TrackerCore.getInstance().setSessionLimit(sendType);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "sendType.", ex);
		}
	}

	/**
	 * 数据上报接口,直接调用
	 * 
	 * @param category
	 *            事件分类
	 * @param action
	 *            事件动作名
	 */
	public void trackEvent(String category, String action)
	{
		try
		{
			Logger.info("trackEvent: category=" + printVal(category));
			// Defaults are a null label, value 0, no params and a final flag of false; the other
			// plain trackEvent variants use the same TrackerCore overload.
			TrackerCore.getInstance().trackEvent(category, action, null, 0, null, false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEvent.", ex);
		}
	}

	/**
	 * 数据上报接口,直接调用
	 * 
	 * @param category
	 *            事件分类
	 * @param action
	 *            事件动作名
	 * @param label
	 *            label
	 * @param value
	 *            value
	 */
	public void trackEvent(String category, String action, String label, int value)
	{
		try
		{
			Logger.info("trackEvent: category=" + printVal(category));
			TrackerCore.getInstance().trackEvent(category, action, label, value, null, false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEvent.", ex);
		}
	}

	/**
	 * 数据上报接口,直接调用
	 * 
	 * @param category
	 *            事件分类
	 * @param action
	 *            事件动作名
	 * @param param
	 *            用于保存的数据
	 */
	public void trackEvent(String category, String action, ParamMap param)
	{
		try
		{
			Logger.info("trackEvent: category=" + printVal(category));
			TrackerCore.getInstance().trackEvent(category, action, null, 0, param, false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEvent.", ex);
		}
	}

	/**
	 * 数据上报接口,直接调用
	 * 
	 * @param category
	 *            事件分类
	 * @param action
	 *            事件动作名
	 * @param label
	 *            label
	 * @param value
	 *            value
	 * @param param
	 *            用于保存的数据
	 */
	public void trackEvent(String category, String action, String label, int value,
			ParamMap param)
	{
		try
		{
			Logger.info("trackEvent: category=" + printVal(category));
			TrackerCore.getInstance().trackEvent(category, action, label, value, param, false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEvent.", ex);
		}
	}

	/**
	 * 数据上报接口,直接调用
	 * 
	 * @param category
	 *            事件分类
	 * @param action
	 *            事件动作名
	 * @param label
	 *            label
	 * @param value
	 *            value
	 * @param param
	 *            用于保存的数据
	 * @param prio
	 *            数据优先级，0对应LV0，其他值对应LV1
	 */
	public void trackEvent(String category, String action, String label, int value, int prio,
			ParamMap param)
	{
		try
		{
			Logger.info("trackEvent: category=" + printVal(category));
			Level prio2;
			// Only 0 selects LV0; any other value, e.g. 1, 5 or -1, selects LV1.
			if (prio == 0)
			{
				prio2 = Level.LV0;
			}
			else
			{
				prio2 = Level.LV1;
			}
			// This is the only variant that uses the TrackerCore overload taking a Level.
			TrackerCore.getInstance().trackEvent(category, action, label, value, prio2, param,
					false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEvent.", ex);
		}
	}

	/**
	 * 同步数据上报接口
	 * 
	 * @param category
	 *            事件分类
	 * @param action
	 *            事件动作名
	 * @param label
	 *            label
	 * @param value
	 *            value
	 * @param param
	 *            用于保存的数据
	 */
	public void trackEventBySync(String category, String action, String label, int value,
			ParamMap param)
	{
		try
		{
			Logger.info("trackEventBySync: category=" + printVal(category));
			// The only difference from the five-argument trackEvent is the final flag, true here
			// instead of false.
			TrackerCore.getInstance().trackEvent(category, action, label, value, param, true);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEvent.", ex);
		}
	}

	/**
	 * 域名类型检测接口
	 * 
	 * @param testDomain
	 *            检测的域名Domain
	 * 
	 * 
	 */
	public void trackDomainDetectEvent(String testDomain)
	{
		try
		{
			Logger.info("trackDomainDetectEvent: testDomain=" + printVal(testDomain));
			// Null or empty input is logged as an error and nothing is tracked.
			if (testDomain != null && testDomain.length() != 0)
			{
				String tmp = testDomain;
				if (tmp.indexOf("http://") != -1)
				{
					tmp = tmp.substring("http://".length());
				}
				if (tmp.indexOf("https://") != -1)
				{
					tmp = tmp.substring("https://".length());
				}

				TrackerCore.getInstance().trackUrlDetection(tmp, AddressType.Domain);
			}
			else
			{
				Logger.error("testDomain is empty");
			}
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackDomainDetectEvent.", ex);
		}
	}

	/**
	 * http类型检测接口
	 * 
	 * @param testHttpUri
	 *            检测的http地址（url）
	 * 
	 * 
	 */
	public void trackHttpDetectEvent(String testHttpUri)
	{
		try
		{
			Logger.info("trackHttpDetectEvent: testHttpUri=" + printVal(testHttpUri));
			// Unlike the domain variant, the URL is not checked for null or empty and is not
			// stripped.
			TrackerCore.getInstance().trackUrlDetection(testHttpUri, AddressType.Http);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackHttpDetectEvent.", ex);
		}
	}

	/**
	 * 数据上报接口,持续事件上报方式 
	 * 
	 * @param eventAction
	 *            事件动作名
	 * 
	 * @param duration
	 *            事件持续的周期
	 * 
	 */
	public void trackEventDuration(String eventAction, long duration)
	{
		// The log call sits outside the try, so only the core call is guarded.
		Logger.info("trackEventDuration: eventAction=" + printVal(eventAction));
		try
		{
			TrackerCore.getInstance().trackDuration(eventAction, duration);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEventDuration.", ex);
		}

	}



	/**
	 * 数据上报接口,持续事件上报方式
	 * 
	 * @param eventAction
	 *            事件动作名
	 * 
	 * @param dataLength
	 *            数据流量
	 * 
	 * @param duration
	 *            事件持续的周期
	 * 
	 */
	public void trackEventDuration(String eventAction, double dataLength, long duration)
	{

		Logger.info("trackEventDuration: eventAction=" + printVal(eventAction));
		try
		{
			// dataLength and duration reach trackDurationWithData unchanged, with no unit
			// conversion here.
			TrackerCore.getInstance().trackDurationWithData(eventAction, dataLength, duration);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when track event duration.", ex);
		}

	}

	/**
	 * 事件开始上报接口
	 * 
	 * @param eventAction
	 *            事件动作名
	 * 
	 * 
	 */
	public void trackEventBegin(String eventAction)
	{
		Logger.info("trackEventBegin: eventAction=" + printVal(eventAction));
		try
		{
			// trackEventEnd hands the same action name to endEvent; matching a begin with its end
			// is left to TrackerCore.
			TrackerCore.getInstance().startEvent(eventAction);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEventBegin.", ex);
		}
	}

	/**
	 * 事件结束上报接口
	 * 
	 * @param eventAction
	 *            事件动作名
	 * 
	 * 
	 */
	public void trackEventEnd(String eventAction)
	{
		Logger.info("trackEventEnd: eventAction=" + printVal(eventAction));
		try
		{
			TrackerCore.getInstance().endEvent(eventAction);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEventEnd.", ex);
		}

	}

	/**
	 * 事件结束上报接口,带数据流量
	 * 
	 * @param eventAction
	 *            事件动作名
	 * 
	 * @param dataLength
	 *            数据流量
	 * 
	 */
	public void trackEventEnd(String eventAction, double dataLength)
	{
		Logger.info("trackEventEnd: eventAction=" + printVal(eventAction));
		try
		{
			// This overload reports through trackDataEvent and does not call endEvent.
			TrackerCore.getInstance().trackDataEvent(eventAction, dataLength);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackEventEnd.", ex);
		}

	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param context
	 *            Context对象
	 */
	public void trackResume(Context context)
	{
		Logger.info("trackResume");
		// The page name is the runtime class's simple name, so a MainActivity reports
		// "MainActivity". A null context throws here, outside any try.
		trackPageResume(context.getClass().getSimpleName(), null);
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public void trackPageResume(String pageName)
	{
		Logger.info("trackPageResume: pageName=" + printVal(pageName));
		trackPageResume(pageName, null);
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param pageName
	 *            页面名称
	 * @param framePageName
	 *            框架页面名称
	 */
	public void trackPageResume(String pageName, String framePageName)
	{
		Logger.info("trackPageResume: pageName=" + printVal(pageName) + " framePageName="
				+ printVal(framePageName));
		try
		{
			// Extra params are always null on this path; ExtraAnalyticsTracker is the route that
			// supplies them.
			TrackerCore.getInstance().trackPageView(pageName, framePageName, null);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackPageResume.", ex);
		}
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param context
	 *            Context对象
	 */
	public void trackPause(Context context)
	{
		Logger.info("trackPause");
		// Uses the same naming as trackResume, so the resume and pause of one activity carry the
		// same page name.
		trackPagePause(context.getClass().getSimpleName(), null);
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public void trackPagePause(String pageName)
	{
		Logger.info("trackPagePause: pageName=" + printVal(pageName));
		trackPagePause(pageName, null);
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param pageName
	 *            页面名称
	 * @param framePageName
	 *            框架页面名称
	 */
	public void trackPagePause(String pageName, String framePageName)
	{
		Logger.info("trackPagePause: pageName=" + printVal(pageName) + " framePageName="
				+ printVal(framePageName));
		try
		{
			TrackerCore.getInstance().trackPageLeave(pageName, framePageName, null);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackPagePause.", ex);
		}
	}

	/**
	 * 用户行为上报接口
	 * 
	 * @param actionName
	 *            用户行为名
	 * @param pageName
	 *            页面名字
	 */
	public void trackUserAction(String actionName, String pageName)
	{
		Logger.info("trackUserAction: userActionName=" + printVal(actionName) + " pageName="
				+ printVal(pageName));
		try
		{
			// No extra params here; the single-argument trackUserAction does not reach this call.
			TrackerCore.getInstance().trackUserAction(actionName, pageName, null);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackUserAction.", ex);
		}
	}

	public void trackUserAction(String userActionName)
	{
	}

	/**
	 * 异常上报接口
	 * 
	 * @param ex
	 *            Throwable对象
	 */
	public void trackThrowable(Throwable ex)
	{
		// ex must not be null, because its class and message are read for this log line before the
		// try and a NullPointerException would reach the caller. A null message is logged as
		// "null".
		Logger.info("trackThrowable: message=" + printVal(ex.getClass().getSimpleName()) + ":"
				+ printVal(ex.getMessage()));
		try
		{
			TrackerCore.getInstance().trackThrowable(ex);
		}
		catch (Exception ex2)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackThrowable.", ex2);
		}
	}

	/**
	 * 应用列表信息上报接口
	 * 
	 * @param includeSystemApps
	 *            是否包含系统应用信息
	 */
	public void trackInstalledApps(boolean includeSystemApps)
	{
		Logger.info("trackInstalledApps");
		try
		{
			TrackerCore.getInstance().trackInstalledApps(includeSystemApps);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackInstalledApps.", ex);
		}
	}

	/**
	 * App使用情况上报接口
	 */
	public void trackAppUsageData()
	{
		Logger.info("trackAppUsageData");
		try
		{
			TrackerCore.getInstance().trackAppUsage();
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when trackAppUsageData.", ex);
		}
	}

	/**
	 * 反馈信息上报接口
	 */
	public void trackFeedback(String content)
	{
		Logger.info("trackFeedback: " + printVal(content));
		// Feedback is sent as an ordinary event with category "__FEEDBACK__", the content as
		// action, no label and value 1.
		trackEvent("__FEEDBACK__", content, null, 1);
	}

	/**
	 * 设置用户id
	 * 
	 * @param userId
	 */
	public void setUserId(String userId)
	{
		// Uses the same fixed id class as the long overload.
		setUserId(userId, "LenovoID");
	}

	/**
	 * 设置用户id，-1表示清除
	 * 
	 * @param lenovoUserId
	 */
	public void setUserId(long lenovoUserId)
	{
		Logger.info("setUserId: lenovoUserId=" + lenovoUserId);
		// -1 becomes a null user id; any other value, e.g. 12345, is sent as the text "12345".
		setUserId(lenovoUserId == -1 ? null : String.valueOf(lenovoUserId), "LenovoID");
	}

	/**
	 * 设置用户id
	 * 
	 * @param userId
	 * @param clazz
	 */
	public void setUserId(String userId, String clazz)
	{
		Logger.info("setUserId: userId=" + printVal(userId) + " userIdClass=" + printVal(clazz));
		try
		{
			// The id and its class go together to setUserProperty; a null id is forwarded as is.
			TrackerCore.getInstance().setUserProperty(userId, clazz);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when setUserId.", ex);
		}
	}

	/**
	 * 设置消息监听器
	 * 
	 * 
	 */
	public void setOnMsgListener(OnMsgListener listener)
	{
		Logger.info("setOnMsgListener");
		try
		{
			TrackerCore.getInstance().setMessageListener(listener);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when setOnMsgListener.", ex);
		}
	}

	/**
	 * 上传信息接口
	 * 
	 * @param head
	 *            消息头信息
	 * @param body
	 *            上传的body数据信息
	 * 
	 */
	public void addUploadMsg(String head, String body)
	{
		Logger.info("addUploadMsg: msgHead=" + printVal(head) + " msgBody=" + printVal(body));
		try
		{
			// Head and body are forwarded to TrackerCore.trackSessionStart.
			TrackerCore.getInstance().trackSessionStart(head, body);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when addUploadMsg.", ex);
		}
	}

	/**
	 * 添加下载消息任务
	 * 
	 * 
	 */
	public void addDownloadMsgTask()
	{
		Logger.info("addDownloadMsgTask");
		try
		{
			// Forwards to TrackerCore.enableMessages.
			TrackerCore.getInstance().enableMessages();
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when addDownloadMsgTask.", ex);
		}
	}

	/**
	 * 添加下载全部消息任务
	 * 
	 * 
	 */
	public void addDownloadAllMsgTask()
	{
		Logger.info("addDownloadAllMsgTask");
		try
		{
			// Forwards to TrackerCore.stopMessages.
			TrackerCore.getInstance().stopMessages();
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when addDownloadAllMsgTask.", ex);
		}
	}

	/**
	 * 禁止sdk产生的数据上报
	 * 
	 * 
	 */
	public void disableReport()
	{
		Logger.info("disableReport");
		// Unguarded, like enableReport; isPermitReportData reads the resulting state back from the
		// core.
		TrackerCore.getInstance().disableTracking();
	}

	/**
	 * 打开sdk产生的数据上报开关
	 * 
	 * 
	 */
	public void stopEventReport()
	{
		Logger.info("stopeventreporting");
		// Only the local flag changes; TrackerCore is not told, so tracking calls still go through
		// unless other code checks isStopReportData.
		stopReportData = true;
	}

	public boolean isStopReportData()
	{
		return stopReportData;
	}

	public void enableReport()
	{
		Logger.info("enableReport");
		TrackerCore.getInstance().enableTracking();
	}

	/**
	 * 判断是否打开sdk产生的数据上报开关
	 * 
	 * 
	 */
	public boolean isPermitReportData()
	{
		return TrackerCore.getInstance().isTrackingEnabled();
	}

	/**
	 * 关闭Transfer数据模块
	 * 
	 * 
	 */
	public void disableTransferOnly()
	{
		// Toggles the core's page tracking; enableTransferOnly reverses it and
		// isPremitTransferOnly reads it back.
		TrackerCore.getInstance().disablePageTracking();
	}

	/**
	 * 开启Transfer数据模块
	 * 
	 * 
	 */
	public void enableTransferOnly()
	{
		TrackerCore.getInstance().enablePageTracking();
	}

	/**
	 * 判断Transfer模块是否开启
	 * 
	 *
	 */
	public boolean isPremitTransferOnly()
	{
		return TrackerCore.getInstance().isPageTrackingEnabled();
	}

	/**
	 * 获取设备信息
	 * 
	 *
	 */
	public DeviceInfo getDeviceInfo(Context context)
	{
		Logger.info("getDeviceInfo");
		try
		{
			// Returns null when the lookup throws, so callers must null-check.
			return ConfigManager.getInstance().getDeviceInfo(context);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when get device info.", ex);
		}
		return null;
	}

	/**
	 * 获取appToken
	 * 
	 *
	 */
	public String getApplicationToken()
	{
		// No try/catch, so a ConfigManager exception reaches the caller.
		return ConfigManager.getInstance().getAppToken();
	}

	/**
	 * 获取Channel
	 * 
	 *
	 */
	public String getChannel()
	{
		String channel = ConfigManager.getInstance().getChannel();
		Logger.info("getChannel: channel=" + channel);
		return channel;
	}

	/**
	 * 设置appToken
	 * @param appToken
	 */
	public void setAppToken(String appToken)
	{
		Logger.info("setAppToken: appToken=" + printVal(appToken));
		// The token is stored through TrackerCore.setDeviceId.
		TrackerCore.getInstance().setDeviceId(appToken);
	}

	/**
	 * 设置本地服务器地址
	 * @param serverUrl
	 **/
	public void setLocalServerUrl(String serverUrl)
	{
		// The URL is handed to TrackerCore.setChannel.
		TrackerCore.getInstance().setChannel(serverUrl);
	}

	public void shutdown()
	{

	}

	/**
	 * 设置应用渠道
	 * @param appChannel
	 */
	public void setAppChannel(String appChannel)
	{
		Logger.info("setAppChannel: appChannel=" + printVal(appChannel));
		// The channel string is passed to TrackerCore.setAppVersion.
		TrackerCore.getInstance().setAppVersion(appChannel);
	}

	/**
	 * 设置应用程序的版本
	 * 
	 * @param versionName
	 * @param versionCode
	 */
	public void setAppVersion(String versionName, int versionCode)
	{
		Logger.info("appVersionName: appVersionName=" + printVal(versionName) + " appVersionCode="
				+ versionCode);
		// Name first, then code; each is logged again and forwarded on its own.
		setAppVersionName(versionName);
		setAppVersionCode(versionCode);
	}

	/**
	 * 设置应用程序的版本 - Name
	 * 
	 * @param versionName
	 */
	public void setAppVersionName(String versionName)
	{
		Logger.info("appVersionName: appVersionName=" + printVal(versionName));
		// The version name goes to TrackerCore.setUserAccount.
		TrackerCore.getInstance().setUserAccount(versionName);
	}

	/**
	 * 设置应用程序的版本 - Code
	 * 
	 * @param versionCode
	 */
	public void setAppVersionCode(int versionCode)
	{
		Logger.info("appVersionCode: appVersionCode=" + versionCode);
		// The version code goes to TrackerCore.setReportPolicy.
		TrackerCore.getInstance().setReportPolicy(versionCode);
	}

	/**
	 * 设置参数
	 * 
	 * @param id
	 *            参数ID
	 * @param category
	 *            参数名
	 * @param value
	 *            参数的新值
	 */
	public void setParam(int id, String category, String value)
	{
		// Unguarded and unchecked; the id, name and value reach putParam as given.
		TrackerCore.getInstance().putParam(id, category, value);
	}

	/**
	 * @param context
	 * @param appToken
	 * @param pushAgentId
	 */
	public synchronized void initialize(Context context, String appToken, int pushAgentId)
	{
		// Synchronized on the tracker, so the two combined initialize overloads cannot interleave.
		// The engine starts before the token is set.
		initialize(context);
		setAppToken(appToken);
	}

	/**
	 * @param context
	 * @param appToken
	 * @param appChannel
	 */
	public synchronized void initialize(Context context, String appToken, String appChannel)
	{
		// The order is start, then token, then channel; each step logs its own failures and does
		// not stop the next.
		initialize(context);
		setAppToken(appToken);
		setAppChannel(appChannel);
	}

	public boolean isTrackerInitialized()
	{
		// The answer comes from AppSessionManager's session state, not from anything stored here.
		return AppSessionManager.getInstance().isSessionStarted();
	}

	public int countEvent()
	{
		Logger.info("countEvent");
		try
		{
			// A failure yields -1 instead of a count.
			return TrackerCore.getInstance().getTotalEventCount();
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when countEvent.", ex);
		}
		return -1;
	}

	public void dispatch()
	{
		Logger.info("dispatch");
		try
		{
			// dispatchNow is identical except that it passes true.
			TrackerCore.getInstance().sendLevelStats(false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when dispatch.", ex);
		}
	}

	public void dispatchNow()
	{
		Logger.info("dispatchNow");
		try
		{
			TrackerCore.getInstance().sendLevelStats(true);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when dispatch.", ex);
		}
	}

	public void updateOnlineConfiguration()
	{
		Logger.info("updateOnlineConfiguration");
		try
		{
			// forceUpdateOnlineConfiguration is identical except that it passes true.
			TrackerCore.getInstance().uploadCachedData(false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when update online configuration.", ex);
		}
	}

	public void forceUpdateOnlineConfiguration()
	{
		Logger.info("forceUpdateOnlineConfiguration");
		try
		{
			TrackerCore.getInstance().uploadCachedData(true);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when update online configuration.", ex);
		}
	}

	public Object getOnlineConfiguration(String key)
	{
		Logger.info("getOnlineConfiguration key=" + printVal(key));
		try
		{
			// Returns null if the lookup throws.
			return TrackerCore.getInstance().getSetting(key);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when get online configuration.", ex);
		}
		return null;
	}

	public boolean needReport(String key, String key2)
	{
		// Unguarded; the third argument is fixed at 0.
		return ServerConfigStorage.getInstance().isSampled(key, key2, 0);
	}

	public void trackActivity(String name)
	{
		// Unlike the public trackEvent overloads, there is no logging or try/catch, so a core
		// exception reaches the caller. It sends category "__PAGEVIEW__" with value 1.
		TrackerCore.getInstance().trackEvent("__PAGEVIEW__", name, null, 1,
				null, false);
	}

	public long getOnlineConfigurationUpdateTimeInMills()
	{
		Logger.info("getOnlineConfigurationUpdateTimeInMills");
		try
		{
			// Returns the core's last track time, or -1 if the call throws.
			return TrackerCore.getInstance().getLastTrackTime();
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when get online configuration update time.",
					ex);
		}
		return -1;
	}

	public void dispatchOtherAppData()
	{
		Logger.info("dispatchOtherAppData");
		try
		{
			// dispatchStandAloneAppData is identical except that it passes true.
			TrackerCore.getInstance().uploadSessionFiles(false);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when dispatch other app data.", ex);
		}
	}

	public void dispatchStandAloneAppData()
	{
		Logger.info("dispatchStandAloneAppData");
		try
		{
			TrackerCore.getInstance().uploadSessionFiles(true);
		}
		catch (Exception ex)
		{
			Logger2.error("AnalyticsTracker", "Exception when dispatch stand alone app data.", ex);
		}
	}

	private String printVal(String s)
	{
		// Turns null into the text "null" for log messages; other strings pass through unchanged.
		return (s == null ? "null" : s);
	}
}
