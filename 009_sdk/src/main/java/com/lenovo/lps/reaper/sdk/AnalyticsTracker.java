package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.sysinfo.AppSessionManager;
import com.lenovo.lps.reaper.sdk.util.HostType;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;

/**
 * Public facade over TrackerCore. Nearly every call is wrapped so that an exception is logged and
 * swallowed, never thrown back into the host app; callers cannot tell failure from success except
 * where a sentinel such as null or -1 is returned.
 */
public final class AnalyticsTracker {
	
	/**
	 * Created eagerly at class load, so getInstance never returns null and needs no locking.
	 */
	private static AnalyticsTracker instance = new AnalyticsTracker();
	
	/**
	 * @return tracker instance
	 */
	public static AnalyticsTracker getInstance(){
		return instance;
	}
	
	/**
	 * show sdk log in logcat
	 * @param show
	 */
	public final void showLog(boolean show){
		TrackerCore.getInstance().setShowLog(show);
	}
	
	/**
	 * Initialize Statistics Tracker
	 * @param context - the context of this calling
	 */
	public final void initialize(Context context){
		try {
			Logger.call("sdk initialize");
			// This overload calls restart, whereas smartInitialize calls initialize on the core;
			// the two entry points are kept distinct on purpose.
			TrackerCore.getInstance().restart(context);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when initialize.", e);
		}
	}
	
	/**
	 * smart Initialize Statistics Tracker
	 * @param context - the context of this calling
	 */
	public final void smartInitialize(Context context){
		try {
			Logger.call("sdk smartInitialize");
			TrackerCore.getInstance().initialize(context);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when smartInitialize.", e);
		}
	}
	
	/**
	 * tracks an AppEvent that has occurred. The event is identified by a 
	 * category and an action name.  
	 * @param category - category of the Event
	 * @param action - action name of the Event
	 */
	public final void trackEvent(String category, String action) {
		try {
			Logger.call("trackEvent: category=" + printVal(category));
			// Events without a value pass 0.0 and no params; the final false means the event is
			// not sent on the sync path.
			TrackerCore.getInstance().track(category, action, null, 0.0, null, false);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEvent.", e);
		}
	}
	
	/**
	 * tracks an AppEvent that has occurred. The event is identified by a 
	 * category and an action name. value and label is additional data for 
	 * refinement.  
	 * @param category - category of the Event
	 * @param action - action name of the Event
	 * @param value - The numeric value associated with the event.  
	 * @param label - label of the event
	 */
	public final void trackEvent(String category, String action, String label, int value) {
		try {
			Logger.call("trackEvent: category=" + printVal(category));
			// The int value is widened to double for the core call.
			TrackerCore.getInstance().track(category, action, label, value, null, false);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEvent.", e);
		}
	}
	
	/**
	 * tracks an AppEvent that has occurred. The event is identified by a 
	 * category and an action name. params  
	 * is additional data used for the event. 
	 * @param category - category of the Event
	 * @param action - action name of the Event
	 * @param params - additional parameters for the track action 
	 */
	public final void trackEvent(String category, String action, ParamMap params) {
		try {
			Logger.call("trackEvent: category=" + printVal(category));
			TrackerCore.getInstance().track(category, action, null, 0.0, params, false);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEvent.", e);
		}
	}
	
	/**
	 * tracks an AppEvent that has occurred. The event is identified by a 
	 * category and an action name. value and label is additional data for 
	 * refinement. params is additional data used for the event. 
	 * @param category - category of the Event
	 * @param action - action name of the Event
	 * @param label - label of the event
	 * @param value - The numeric value associated with the event.  
	 * @param params - additional parameters for the track action
	 */
	public final void trackEvent(String category, String action, String label, int value, ParamMap params) {
		try {
			Logger.call("trackEvent: category=" + printVal(category));
			TrackerCore.getInstance().track(category, action, label, value, params, false);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEvent.", e);
		}
	}
	
	/**
	 * tracks an AppEvent that has occurred. The event is identified by a 
	 * category and an action name. value and label is additional data for 
	 * refinement. params is additional data used for the event.
	 * The event is passed on with the sync flag set.
	 * @param category - category of the Event
	 * @param action - action name of the Event
	 * @param label - label of the event
	 * @param value - The numeric value associated with the event.  
	 * @param params - additional parameters for the track action
	 */
	public final void trackEventBySync(String category, String action, String label, int value, ParamMap params) {
		try {
			Logger.call("trackEventBySync: category=" + printVal(category));
			// Same as the five-argument trackEvent except that the sync flag is true.
			TrackerCore.getInstance().track(category, action, label, value, params, true);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEvent.", e);
		}
	}
	
	/**
	 * tracks the end-user domain detection data using testDomain as the domain name
	 * @param testDomain - domain name to be test
	 */
	public final void trackDomainDetectEvent(String testDomain) {
		try {
			Logger.call("trackDomainDetectEvent: testDomain=" + printVal(testDomain));
			
			// Null or empty input is rejected here, before any prefix stripping is attempted.
			if (testDomain == null || testDomain.length() == 0) {
				Logger.error("testDomain is empty");
				return ;
			}

			String domainName = testDomain;
			String httpPrefix = "http://";
			int nIndex = domainName.indexOf(httpPrefix);
			if (nIndex != -1) {
				domainName = domainName.substring(httpPrefix.length());
			}
			
			// Checked after the http strip, so an input that carries both prefixes in turn loses
			// both.
			String httpsPrefix = "https://";
			nIndex = domainName.indexOf(httpsPrefix);
			if (nIndex != -1) {
				domainName = domainName.substring(httpsPrefix.length());
			}
			
			TrackerCore.getInstance().sendDetectUrl(domainName, HostType.Domain);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackDomainDetectEvent.", e);
		}
	}
	
	/**
	 * tracks the end-user http protocol detection data using testHttpUri as http url
	 * @param testHttpUri - http url to be test
	 */
	public final void trackHttpDetectEvent(String testHttpUri) {
		try {
			Logger.call("trackHttpDetectEvent: testHttpUri=" + printVal(testHttpUri));
			// Unlike the domain variant, the URL is passed on unchanged with no empty check.
			TrackerCore.getInstance().sendDetectUrl(testHttpUri, HostType.Http);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackHttpDetectEvent.", e);
		}
	}
	
	/**
	 * track event duration.
	 * @param eventAction - event action
	 * @param duration - event duration.
	 */
	public final void trackEventDuration(String eventAction, long duration) {
		// This logging runs outside the try, so it is not guarded like the core call below.
		Logger.call("trackEventDuration: eventAction=" + printVal(eventAction));
		try {
			TrackerCore.getInstance().trackDuration(eventAction, duration);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEventDuration.", e);
		}
	}
	
	/**
	 * track event duration.
	 * @param eventAction - event action
	 * @param length - length
	 * @param duration - event duration.
	 */
	public final void trackEventDuration(String eventAction, double length, long duration) {
		Logger.call("trackEventDuration: eventAction=" + printVal(eventAction));
		try {
			TrackerCore.getInstance().trackDurationWithLength(eventAction, length, duration);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when track event duration.", e);
		}
	}

	/**
	 * begin event duration counting
	 * @param eventAction - event action
	 */
	public final void trackEventBegin(String eventAction){
		Logger.call("trackEventBegin: eventAction=" + printVal(eventAction));
		try {
			TrackerCore.getInstance().beginDuration(eventAction);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEventBegin.", e);
		}
	}
	
	/**
	 * end event duration counting
	 * @param eventAction - event action
	 */
	public final void trackEventEnd(String eventAction){
		Logger.call("trackEventEnd: eventAction=" + printVal(eventAction));
		try {
			TrackerCore.getInstance().endDuration(eventAction);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEventEnd.", e);
		}
	}
	
	/**
	 * end event duration counting
	 * @param eventAction - event action
	 * @param length - length
	 */
	public final void trackEventEnd(String eventAction, double length){
		Logger.call("trackEventEnd: eventAction=" + printVal(eventAction));
		try {
			TrackerCore.getInstance().endDurationWithLength(eventAction, length);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackEventEnd.", e);
		}
	}
	
	/**
	 * call when activity onResume, activity name would be the class's simpleName.
	 * @param activity Activity instance
	 */
	public final void trackResume(Context activity) {
		Logger.call("trackResume");
		// The page name is the runtime class's simple name, so two activities with the same simple
		// name in different packages are reported as one page. A null activity throws here,
		// because this line is outside any try.
		trackPageResume(activity.getClass().getSimpleName(), null);
	}
	
	/**
	 * trackPageResume record the user's navigation of application in name.
	 * @param name page name
	 */
	public final void trackPageResume(String name) {
		Logger.call("trackPageResume: pageName=" + printVal(name));
		trackPageResume(name, null);
	}
	
	/**
	 * trackPageResume record the status of frame page of one page.
	 * @param name page name
	 * @param frameName frame page name
	 */
	public final void trackPageResume(String name, String frameName) {
		Logger.call("trackPageResume: pageName=" + printVal(name) + " framePageName=" + printVal(frameName));
		try {
			TrackerCore.getInstance().trackPageView(name, frameName, null);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackPageResume.", e);
		}
	}
	
	/**
	 * call when activity.onPause (), activity name would be the class's simpleName.
	 * @param activity Activity instance
	 */
	public final void trackPause(Context activity) {
		Logger.call("trackPause");
		// This must produce the same name as trackResume so the pause matches its resume.
		trackPagePause(activity.getClass().getSimpleName(), null);
	}
	
	/**
	 * trackPagePause record the user's navigation of application off the page 
	 * @param name page name
	 */
	public final void trackPagePause(String name) {
		Logger.call("trackPagePause: pageName=" + printVal(name));
		trackPagePause(name, null);
	}
	
	/**
	 * trackPagePause records the completion of pageView
	 * @param name page name
	 * @param frameName frame page name
	 */
	public final void trackPagePause(String name, String frameName) {
		Logger.call("trackPagePause: pageName=" + printVal(name) + " framePageName=" + printVal(frameName));
		try {
			TrackerCore.getInstance().trackPageExit(name, frameName, null);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackPagePause.", e);
		}
	}
	
	/**
	 * trackUserAction record user actions on a page
	 * @param actionName user action name
	 * @param pageName  page name
	 */
	public final void trackUserAction(String actionName, String pageName) {
		Logger.call("trackUserAction: userActionName=" + printVal(actionName) + " pageName=" + printVal(pageName));
		try {
			TrackerCore.getInstance().trackUserAction(actionName, pageName, null);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackUserAction.", e);
		}
	}
	
	/**
	 * track throwable data
	 * @param t error instance of throwable
	 */
	public final void trackThrowable(Throwable t) {
		// Dereferences t before the try, so a null Throwable throws to the caller.
		Logger.call("trackThrowable: message=" + printVal(t.getClass().getSimpleName()) + ":" + printVal(t.getMessage()));
		try {
			TrackerCore.getInstance().trackThrowable(t);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackThrowable.", e);
		}
	}
	
	/**
	 * tracks the currently installed applications.
	 * @param isReportSystem - if tracker report system apps
	 */
	public final void trackInstalledApps(boolean isReportSystem) {
		Logger.call("trackInstalledApps");
		try {
			TrackerCore.getInstance().trackInstalledApps(isReportSystem);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackInstalledApps.", e);
		}
	}
	
	/**
	 * track app usage data.
	 */
	public final void trackAppUsageData() {
		Logger.call("trackAppUsageData");
		try {
			TrackerCore.getInstance().trackAppUsageData();
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when trackAppUsageData.", e);
		}
	}
	
	/**
	 * track user feedback.
	 * @param data feedback data
	 */
	public final void trackFeedback(String data) {
		Logger.call("trackFeedback: " + printVal(data));
		// Feedback is sent as an ordinary event in the fixed "__FEEDBACK__" category with value 1,
		// with the feedback text in the action slot.
		trackEvent("__FEEDBACK__", data, null, 1);
	}
	
	/**
	 * set application lenovo user id
	 * @param lenovoUserId lenovo user id, -1 clears it.
	 */
	public final void setUserId(long lenovoUserId){
		Logger.call("setUserId: lenovoUserId=" + lenovoUserId);
		// The sentinel -1 becomes a null id; any other value, including other negatives, is sent
		// as its decimal string.
		setUserId(lenovoUserId == -1 ? null : String.valueOf(lenovoUserId), "LenovoID");
	}
	
	/**
	 * Set the current user id.
	 * @param cuid - current user distinctive id
	 * @param cuidClass - category of the cuid
	 */
	public final void setUserId(String cuid, String cuidClass){
		Logger.call("setUserId: userId=" + printVal(cuid) + " userIdClass=" + printVal(cuidClass));
		try {
			TrackerCore.getInstance().setCustomProperty(cuid, cuidClass);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when setUserId.", e);
		}
	}
	
	/**
	 * register the message listener
	 * @param listener a parameter required to set listener
	 */
	public final void setOnMsgListener(OnMsgListener listener)
	{
		Logger.call("setOnMsgListener");
		try {
			TrackerCore.getInstance().setMessageListener(listener);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when setOnMsgListener.", e);
		}
	}
	
	/**
	 * add to the upload task in the queue with two parameters.
	 * @param msgHead String
	 * @param msgBody String
	 */
	public final void addUploadMsg(String msgHead, String msgBody) {
		Logger.call("addUploadMsg: msgHead=" + printVal(msgHead) + " msgBody=" + printVal(msgBody));
		try {
			TrackerCore.getInstance().sendMessage(msgHead, msgBody);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when addUploadMsg.", e);
		}
	}
	
	/**
	 * add to regular fetch download task 
	 */
	public final void addDownloadMsgTask() {
		Logger.call("addDownloadMsgTask");
		try {
			// The download-task API is mapped onto startMessaging, and addDownloadAllMsgTask is
			// mapped onto stopMessaging.
			TrackerCore.getInstance().startMessaging();
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when addDownloadMsgTask.", e);
		}
	}
	
	/**
	 *  add the task to download all messages.
	 */
	public final void addDownloadAllMsgTask() {
		Logger.call("addDownloadAllMsgTask");
		try {
			TrackerCore.getInstance().stopMessaging();
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when addDownloadAllMsgTask.", e);
		}
	}
	
	/**
	 * disable auto report, attention please!
	 */
	public final void disableReport() {
		Logger.call("disableReport");
		// disable and enable are not wrapped, so any exception from the core reaches the caller.
		TrackerCore.getInstance().disable();
	}
	
	/**
	 * enable auto report
	 */
	public final void enableReport() {
		Logger.call("enableReport");
		TrackerCore.getInstance().enable();
	}
	
	/**
	 * get if report SDK log is allowed
	 * @return true if user allow Reaper SDK to report SDK data, false otherwise
	 */
	public final boolean isPermitReportData() {
		return TrackerCore.getInstance().isEnabled();
	}

	/**
	 * Get device information about this device which running Reaper SDK
	 * @param context Android application context object
	 * @return device information, or null on failure
	 */
	public final DeviceInfo getDeviceInfo(Context context){
		Logger.call("getDeviceInfo");
		try {
			// Returns null on any exception, so callers must check for null.
			return ConfigManager.getInstance().buildDeviceInfo(context);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when get device info.", e);
			return null;
		}
	}
	
	/**
	 * Get current application token
	 * @return current application token
	 */
	public final String getApplicationToken(){
		return ConfigManager.getInstance().getAppToken();
	}
	
	/**
	 * Get current application channel
	 * @return current application channel
	 */
	public final String getChannel(){
		String result = ConfigManager.getInstance().getChannel();
		Logger.call("getChannel: channel=" + result);
		return result;
	}
	
	/**
	 * @param appToken - the application token of your application
	 */
	public final void setAppToken(String appToken) {
		Logger.call("setAppToken: appToken=" + printVal(appToken));
		// The token is forwarded to setUserIdentifier on the core.
		TrackerCore.getInstance().setUserIdentifier(appToken);
	}
	
	/**
	 * @param appChannel - the channel of the application
	 */
	public final void setAppChannel(String appChannel) {
		Logger.call("setAppChannel: appChannel=" + printVal(appChannel));
		// The channel value is passed to removeProperty.
		TrackerCore.getInstance().removeProperty(appChannel);
	}
	
	/**
	 * @param appVersionName - the application version name of your application
	 * @param appVersionCode - the application version code of your application
	 */
	public final void setAppVersion(String appVersionName, int appVersionCode) {
		Logger.call("appVersionName: appVersionName=" + printVal(appVersionName) + " appVersionCode=" + appVersionCode);
		setAppVersionName(appVersionName);
		setAppVersionCode(appVersionCode);
	}

	/**
	 * @param appVersionName - the application version name of your application
	 */
	public final void setAppVersionName(String appVersionName) {
		Logger.call("appVersionName: appVersionName=" + printVal(appVersionName));
		// The version name is passed to addTag, and the version code in the next method is passed
		// to setReportLevel.
		TrackerCore.getInstance().addTag(appVersionName);
	}
	
	/**
	 * @param appVersionCode - the application version code of your application
	 */
	public final void setAppVersionCode(int appVersionCode) {
		Logger.call("appVersionCode: appVersionCode=" + appVersionCode);
		TrackerCore.getInstance().setReportLevel(appVersionCode);
	}

	/**
	 * set custom parameter
	 * @param keyIndex numeric index of the parameter
	 */
	public final void setParam(int keyIndex, String key, String value) {
		TrackerCore.getInstance().putParam(keyIndex, key, value);
	}
	
	/**
	 * Initialize Statistics Tracker
	 * @param context - the context of this calling
	 * @param appToken - the application token of your application
	 * @param appVersionCode - not used
	 */
	public final synchronized void initialize(Context context, String appToken, int appVersionCode) {
		initialize(context);
		setAppToken(appToken);
	}
	
	/**
	 * @param context - the context of this calling
	 * @param appToken - the application token of your application
	 * @param appChannel - the channel of the application
	 */
	public final synchronized void initialize(Context context, String appToken, String appChannel) {
		// Order matters: the core is started before the token and channel are applied.
		initialize(context);
		setAppToken(appToken);
		setAppChannel(appChannel);
	}
	
	/**
	 * Statistics Tracker check if the data should report now.
	 * @param type - the data type to be check
	 * @param key - the specific data key to be check
	 * @return true if the data need report to the data server
	 */
	public final boolean needReport(String type, String key) {
		// Asks with a threshold of 0.0 for the given type and key.
		return ServerConfigStorage.getInstance().checkThreshold(type, key, 0d);
	}
	
	/**
	 * Tracks a "__PAGEVIEW__" event for the given page name.
	 * We suggest you use trackResume or trackPageResume
	 * @param name - page name
	 */
	public final void trackActivity(String name) {
		// Not wrapped in try, so exceptions from the core propagate. The value 1.0 marks one page
		// view.
		TrackerCore.getInstance().track(
				"__PAGEVIEW__", name, null, 1d, null, false);
	}
	
	/**
	 * Does nothing.
	 * @param actionName - user action name
	 */
	public final void trackUserAction(String actionName) {
	}

	/**
	 * Get current number of cached event
	 * @return current number of cached event, -1 on failure
	 */
	public final int countEvent() {
		Logger.call("countEvent");
		try {
			return TrackerCore.getInstance().getEventCount();
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when countEvent.", e);
			// -1 distinguishes a failure from an empty cache, which gives 0.
			return -1;
		}
	}
	
	/**
	 * force to report data to server
	 */
	public final void dispatch() {
		Logger.call("dispatch");
		try {
			// false gives a normal flush, while dispatchNow passes true for an immediate one.
			TrackerCore.getInstance().flushEvents(false);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when dispatch.", e);
		}
	}
	
	/**
	 * force to report data to server immediate
	 */
	public final void dispatchNow() {
		Logger.call("dispatchNow");
		try {
			TrackerCore.getInstance().flushEvents(true);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when dispatch.", e);
		}
	}
	
	/**
	 *  Request application configuration from Reaper server to update current application configuration.
	 */
	public final void updateOnlineConfiguration(){
		Logger.call("updateOnlineConfiguration");
		try {
			// Configuration refresh goes through reportDeviceInfo; true forces an immediate fetch.
			TrackerCore.getInstance().reportDeviceInfo(false);
		}	catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when update online configuration.", e);
		}
	}
	
	/**
	 *  Similar to updateOnlineConfiguration()
	 *  but application will fetch application configuration immediately.
	 */
	public final void forceUpdateOnlineConfiguration(){
		Logger.call("forceUpdateOnlineConfiguration");
		try {
			TrackerCore.getInstance().reportDeviceInfo(true);
		}	catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when update online configuration.", e);
		}
	}
	
	/**
	 * @param key configuration key
	 * @return the value of app configuration, or null on failure
	 */
	public final Object getOnlineConfiguration(String key){
		Logger.call("getOnlineConfiguration key=" + printVal(key));
		try {
			return TrackerCore.getInstance().getSetting(key);
		} catch(Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when get online configuration.", e);
			return null;
		}
	}

	/**
	 * @return the last update time of application configuration, -1 on failure
	 */
	public final long getOnlineConfigurationUpdateTimeInMills(){
		Logger.call("getOnlineConfigurationUpdateTimeInMills");
		try {
			return TrackerCore.getInstance().getLastRunTime();
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when get online configuration update time.", e);
			// -1 marks a failure, since a real time in milliseconds is never negative.
			return -1;
		}
	}
	
	/**
	 * upload other apps' cached data to server
	 */
	public final void dispatchOtherAppData() {
		Logger.call("dispatchOtherAppData");
		try {
			// false selects other apps' cached data, and true selects the stand-alone apk's data.
			TrackerCore.getInstance().uploadCache(false);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when dispatch other app data.", e);
		}
	}
	
	/**
	 * upload stand-alone apk cached information
	 */
	public final void dispatchStandAloneAppData() {
		Logger.call("dispatchStandAloneAppData");
		try {
			TrackerCore.getInstance().uploadCache(true);
		} catch (Exception e) {
			Logger.errorTagged("AnalyticsTracker", "Exception when dispatch stand alone app data.", e);
		}
	}
	
	/**
	 * Check whether Statistics Tracker has been initialized
	 * @return true - Statistics Tracker has been initialized
	 *         false - Statistics Tracker has not been initialized
	 */
	public final boolean isTrackerInitialized(){
		// Answers from the session manager's foreground state, not from any initialization flag.
		return AppSessionManager.getInstance().isForeground();
	}
	
	/**
	 * Sets the user id with the "LenovoID" class.
	 * @param userId
	 */
	public final void setUserId(String userId) {
		setUserId(userId, "LenovoID");
	}

	/** 
	 	Does nothing.
	 */
	public final void shutdown(){
		
	}
	
	/**
	 * Turns null into the text "null" for log concatenation.
	 */
	private String printVal(String value){
		return (value == null ? "null" : value);
	}
}
