package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.localconfig.LocalConfig;
import com.lenovo.lps.reaper.sdk.serverconfig.OnlineConfigManager;
import com.lenovo.lps.reaper.sdk.util.AnalyticsLog;
import com.lenovo.lps.reaper.sdk.util.SessionTracker;
import com.lenovo.lps.reaper.sdk.util.TrackingGate;

/**
 * With this class you can track app activity, page views, user actions, exceptions, et al.
 */

public final class AnalyticsTracker {
	
	private final static AnalyticsTracker instance = new AnalyticsTracker();
	
	public static AnalyticsTracker getInstance() {
		return instance;
	}
	
	/**
	 * initialize analytic.
	 */
	public final void initialize(Context context)
	{
		try {
			AnalyticsTrackerExecutor.getInstance().initialize(context);
		} catch (Exception excp) {
			AnalyticsLog.logError("Exception when initialize.", excp);
		}
	}
	
	public final void smartInitialize( Context context )
	{
		try {
			AnalyticsTrackerExecutor.getInstance().smartInitialize( context );
		} catch (Exception excp) {
			AnalyticsLog.logError("Exception when smartInitialize.", excp);
		}
	}

	/**
	 * track event
	 * @param category
	 * @param action
	 * @param label
	 * @param value numeric value associated with the event
	 */
	public final void trackEvent(String category, String action, String label,
			int value) {
		try {
			AnalyticsTrackerExecutor.getInstance()
					.trackEvent(category, action, label, value, null, false);
		} catch (Exception excp) {
			AnalyticsLog.logError("Exception when trackEvent.", excp);
		}
	}

	/**
	 * track event with ParamMap information
	 * @param category
	 * @param action
	 * @param label
	 * @param value numeric value associated with the event
	 * @param parameters event parameters
	 */
	public final void trackEvent(String category, String action, String label,
			int value, ParamMap parameters) {
		try {
			AnalyticsTrackerExecutor.getInstance().trackEvent(category, action,
					label, value, parameters, false);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackEvent.", e);
		}
	}

	/**
	 * track event with ParamMap information synchronously
	 * @param category
	 * @param action
	 * @param label
	 * @param value numeric value associated with the event
	 * @param parameters event parameters
	 */
	public final void trackEventBySync(String category, String action, String label,
			int value, ParamMap parameters) {
		try {
			AnalyticsTrackerExecutor.getInstance().trackEvent(category, action,
					label, value, parameters, true);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackEvent.", e);
		}
	}

	/**
	 * track domain detect event
	 * 
	 * A leading http:// or https:// prefix is stripped from the domain.
	 * @param domain domain name
	 */
	public final void trackDomainDetectEvent(String domain) {
		try {
			if (null == domain || domain.length() == 0) 
				return;
			String prefix = "http://";
			String postfix = "https://";
			int idx = domain.indexOf(prefix);
			if (idx != -1)
			{
				domain = domain.substring(prefix.length());
			}
			
			idx = domain.indexOf(postfix);
			if (idx != -1)
			{
				domain = domain.substring(postfix.length());
			}
			
			AnalyticsTrackerExecutor.getInstance().trackNetworkDetectEvent(domain, TrackingGate.Domain);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackDomainDetectEvent.", e);
		}
	}	
	
	
	/**
	 * track Http detect event
	 * 
	 * @param Uri Http Uri
	 */
	public final void trackHttpDetectEvent(String Uri) {
		try {
			if (null == Uri || Uri.length() == 0) 
				return;
			AnalyticsTrackerExecutor.getInstance().trackNetworkDetectEvent(Uri, TrackingGate.Http);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackHttpDetectEvent.", e);
		}
	}	
	
	/**
	 * track event duration
	 * @param eventAction
	 * @param duration event duration
	 */
	public final void trackEventDuration(String eventAction,long duration){
		// Both values are checked before any call. Bad input is logged and dropped without
		// throwing.
		if(null==eventAction || eventAction.length() == 0){
			Log.e("GameSDKFramework", "error parameter value, eventAction: "+eventAction);
			return;
		}
		
		// Zero is accepted as a duration, and only negative values are rejected.
		if(duration < 0){
			Log.e("GameSDKFramework", "error parameter value, duration: "+duration);
			return;
		}
		
		try {
			AnalyticsTrackerExecutor.getInstance().trackEventDuration(eventAction, duration);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackEventDuration.", e);
		}
		
	}
	
	/**
	 * track event duration
	 * @param eventAction
	 * @param dataLength event data length
	 * @param duration event duration
	 */
	public final void trackEventDuration(String eventAction,double dataLength,long duration){
		// Negative data lengths or durations are rejected in the same way, and nothing is
		// recorded.
		if(null==eventAction || eventAction.length() == 0){
			Log.e("GameSDKFramework", "error parameter, eventAction: "+eventAction);
			return;
		}
		
		if(dataLength < 0){
			Log.e("GameSDKFramework", "error parameter, dataLength: "+dataLength);
			return;
		}
		
		if(duration < 0){
			Log.e("GameSDKFramework", "error parameter, duration: "+duration);
			return;
		}
		
		try {
			AnalyticsTrackerExecutor.getInstance().trackEventDuration(eventAction, dataLength, duration);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackEventDuration.", e);
		}
	}

	/**
	 * track event begin
	 * @param eventAction
	 */
	public final void trackEventBegin(String eventAction) {
		if(null==eventAction || eventAction.length() == 0){
			Log.e("GameSDKFramework", "error parameter value, eventAction: "+eventAction);
			return;
		}
		
		try {
			AnalyticsTrackerExecutor.getInstance().trackEventBegin(eventAction);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackEventBegin.", e);
		}
	}
	
	/**
	 * track event end
	 * @param eventAction
	 */
	public final void trackEventEnd(String eventAction) {
		if(null==eventAction || eventAction.length() == 0){
			Log.e("GameSDKFramework", "error parameter value, eventAction: "+eventAction);
			return;
		}
		
		try {
			AnalyticsTrackerExecutor.getInstance().trackEventEnd(eventAction);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackEventEnd.", e);
		}
	}
	
	/**
	 * track event end
	 * @param eventAction
	 * @param dataLength event data length
	 */
	public final void trackEventEnd(String eventAction,double dataLength) {
		if(null==eventAction || eventAction.length() == 0){
			Log.e("GameSDKFramework", "error parameter value, eventAction: "+eventAction);
			return;
		}

		if (dataLength < 0) {
			Log.e("GameSDKFramework", "error parameter value, dataLength: "+dataLength);
			return;
		}
		
		try {
			AnalyticsTrackerExecutor.getInstance().trackEventEnd(eventAction,dataLength);
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when trackEventEnd.", e);
		}
	}
	
	
	/**
	 * 
	 * @param context
	 *            activity
	 */
	public final void trackResume(Context context) {
		// The activity's simple class name is used as the page name, so two activities with the
		// same simple name share one page.
		trackPageResume(context.getClass().getSimpleName(), null);
	}

	
	/**
	 * @param pageName current page name
	 */
	public final void trackPageResume(String pageName) {
		trackPageResume(pageName, null);
	}
	
	/**
	 * @param pageName current page name
	 * @param referPage The previous page referred by current page,
	 *            if you do not know, use null.
	 */
	public final void trackPageResume(String pageName, String referPage) {
		
		try
		{
			AnalyticsTrackerExecutor.getInstance()
				.trackResume(pageName, referPage, null);
			
		}
		catch( Exception excp)
		{
			AnalyticsLog.logError("Exception when trackPageResume.", excp);
		}
	}
	
	/**
	 * @param pageName current page name
	 */
	public final void trackActivity(String pageName) {
		// This call has no try/catch, unlike the other tracking methods, so an exception from the
		// executor reaches the caller.
		AnalyticsTrackerExecutor.getInstance().trackEvent("__PAGEVIEW__", pageName, null, 1.0, null, false);
	}

	/**
	 * @param context
	 * 		activity
	 */
	public final void trackPause(Context context) {
		trackPagePause(context.getClass().getSimpleName(), null);
	}
	
	/**
	 * @param pageName current page name
	 */
	public final void trackPagePause(String pageName) {
		trackPagePause(pageName, null);
	}
	
	/**
	 * @param pageName Current page name
	 * @param referPage The previous page referred by current page,
	 *            if you do not know, use null.
	 */
	public final void trackPagePause(String pageName, String referPage) {
		try
		{
			AnalyticsTrackerExecutor.getInstance()
				.trackPause(pageName, referPage, null);
		}
		catch( Exception excp)
		{
			AnalyticsLog.logError("Exception when trackPagePause.", excp);
		}
	}

	/**
	 * @param action
	 *            User action name
	 */
	public final void trackUserAction(String action) {
	}
	
	/**
	 * @param action
	 *            User action name
	 * @param category
	 *            User action category
	 */
	public final void trackUserAction(String action, String category) {
		try {
			AnalyticsTrackerExecutor.getInstance().trackUserAction(action, category, null);
		} catch (Exception excp) {
			AnalyticsLog.logError("Exception when trackUserAction.", excp);
		}
	}

	/**
	 * @param throwable
	 */
	public final void trackThrowable(Throwable throwable) {
		try
		{
			AnalyticsTrackerExecutor.getInstance().trackThrowable(throwable);
		}
		catch( Exception excp)
		{
			AnalyticsLog.logError("Exception when trackThrowable.", excp);
		}
	}
	
	/**
	 * @param containSystemApps
	 */
	public final void trackInstalledApps(boolean containSystemApps)
	{
		try
		{
			AnalyticsTrackerExecutor.getInstance().trackInstalledApps(
					containSystemApps);
		} catch (Exception excp) {
			AnalyticsLog.logError("Exception when trackInstalledApps.", excp);
		}

	}

	/**
	 * Set user ID with the source "LenovoID".
	 * 
	 * @param userId user's id, -1 clears it
	 */
	public final void setUserId( long userId ) {
		// -1 becomes null, and all other values are sent as their decimal string under the
		// "LenovoID" source.
		setUserId(userId == -1 ? null : String.valueOf(userId), "LenovoID");
	}	
	
	/**
	 * @param userId
	 *            User's id
	 * @param source
	 *            Source of the id
	 */
	public final void setUserId(String userId, String source) {
		try
		{
			AnalyticsTrackerExecutor.getInstance().setUserId(userId, source);
		}
		catch( Exception excp)
		{
			AnalyticsLog.logError("Exception when setUserId.", excp);
		}
	}
	
	
	/**
	 * @param userId
	 *            User's id
	 */
	public final void setUserId(String userId) {
		setUserId(userId, "LenovoID");
	}

	
	/**
	 * Turns the report permission off.
	 */
	public final void disableReport() {
		// Only this flag changes here, and isPermitReportData reads it back.
		this.reportPermitted = false;
	}

	/**
	 * Turns the report permission on again.
	 */
	public final void enableReport() {
		this.reportPermitted = true;
	}

	private boolean reportPermitted = true;

	/**
	 * Whether reporting data is permitted.
	 */
	public final boolean isPermitReportData() {
		return reportPermitted;
	}

	/**
	 * Get application token string.
	 */
	public final String getApplicationToken() {
		return LocalConfig.getInstance().getApplicationToken();
	}

	/**
	 * Get channel string.
	 */
	public final String getChannel() {
		return LocalConfig.getInstance().getChannel();
	}

	/**
	 * No-op.
	 */
	public final void setAppToken(String applicationToken) {
	}

	/**
	 * No-op.
	 */
	public final void setAppChannel(String channel) {
	}

	public final void setAppVersion(final String appVersionName,
			final int appVersionCode) {
	}

	public final void setAppVersionName(final String appVersionName) {
	}

	public final void setAppVersionCode(final int appVersionCode) {
	}

	public final void setParam(int id, String key, String value) {
			// Exceptions are not caught here.
			AnalyticsTrackerExecutor.getInstance().setParam(id, key, value);
	}

	/**
	 * The channel, version and token arguments are ignored, and only the context is used to
	 * initialize.
	 */
	public final synchronized void initialize(Context context,
			String channel, int version) {
		initialize(context);
	}


	public final synchronized void initialize(Context context,
			String baseToken, String channel) {
		initialize(context);
	}


	
	/**
	 * Check server configuration whether need report.
	 */
	public final boolean needReport(String eventName, String eventLabel) {
		// The third argument is always 0.0.
		return OnlineConfigManager.getInstance().needReport(eventName,
				eventLabel, 0.0);
	}

	public final void shutdown()
	{
	}

	/**
	 * Returns -1 when the executor throws, so -1 means the count could not be read, not that there
	 * were no events.
	 */
	public final int countEvent() {
		try {
			return AnalyticsTrackerExecutor.getInstance().countEvent();
		} catch (Exception e) {
			AnalyticsLog.logError("Exception when countEvent.", e);
		}
		return -1;
	}
	
	public final void dispatch() {
		try {
			AnalyticsTrackerExecutor.getInstance().dispatch();
		} catch (Exception excp) {
			AnalyticsLog.logError("Exception when dispatch.", excp);
		}
	}

	public final void updateOnlineConfiguration(){
		try {
			// false asks for a normal update, while forceUpdateOnlineConfiguration passes true.
			AnalyticsTrackerExecutor.getInstance().updateOnlineConfiguration(false);
		} catch (Exception err) {
			AnalyticsLog.logError("Exception when update online configuration.", err);
		}
	}

	public final void forceUpdateOnlineConfiguration(){
		try {
			AnalyticsTrackerExecutor.getInstance().updateOnlineConfiguration(true);
		} catch (Exception err) {
			AnalyticsLog.logError("Exception when update online configuration.", err);
		}
	}

	/**
	 * The state is read from SessionTracker. GameTracker.setRole uses it so initialize runs only
	 * once.
	 */
	public final boolean isTrackerInitialized() {
		return SessionTracker.getInstance().isInitialized();
	}

	/**
	 * Returns null both when the item is missing and when an exception is caught.
	 */
	public final Object getOnlineConfiguration(String cfgItem) {
		try {
			return AnalyticsTrackerExecutor.getInstance().getOnlineConfiguration(cfgItem);
		} catch (Exception err) {
			AnalyticsLog.logError("Exception when get online configuration.", err);
		}
		return null;
	}

	/**
	 * -1 marks a failure to read the time.
	 */
	public final long getOnlineConfigurationUpdateTimeInMills() {
		try {
			return AnalyticsTrackerExecutor.getInstance().getOnlineConfigurationUpdateTimeInMills();
		} catch (Exception err) {
			AnalyticsLog.logError("Exception when get online configuration update time.", err);
		}
		return -1;
	}

}
