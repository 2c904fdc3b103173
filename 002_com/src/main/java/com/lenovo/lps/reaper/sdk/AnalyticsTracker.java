/*
 * Gives apps one shared entry point for analytics and forwards nearly every call to the
 * AnalyticsCore singleton; a few calls go to ConfigManager, ConfigManager2 or ReaperAppManager
 * instead. The overloads narrow down to a few core calls by filling in defaults: null labels, zero
 * values and null parameter maps for events, and a null frame name for pages. Page names can also
 * come from a Context's simple class name. Most methods log their inputs through Logger.info,
 * using printVal so that null prints as text, and catch any Exception from the core and log it
 * through Logger2. The wrapped methods that return values give null or -1 after such a failure.
 * The reporting switches, the token and parameter setters and the plain getters have no try block,
 * so their exceptions reach the caller.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.ReaperAppManager;
import com.lenovo.lps.reaper.sdk.rule.ConfigManager2;
import com.lenovo.lps.reaper.sdk.util.DetectType;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Priority;

import java.util.Map;

public final class AnalyticsTracker {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public final void showLog(boolean show){
    	// Only the log flag is forwarded; this class stores no state of its own.
    	AnalyticsCore.getInstance().setLogEnabled(show);
    }

    public final void setInterOsVersion(boolean debug){
    	// The flag goes to AnalyticsCore.setDebugMode; nothing in this method reads or sets an OS
    	// version.
    	AnalyticsCore.getInstance().setDebugMode(debug);
    }

    public final void initialize(Context context) {
    	try {
    	    Logger.info("sdk initialize");
    		// Passes null for both the device ID and its type, so startWithCredentials gets no
    		// caller-supplied ID; a failed start is only logged, and the caller gets no sign of
    		// it.
    		AnalyticsCore.getInstance().startWithCredentials(context, null, null);
    	} catch (Exception e) {
    		Logger2.error("AnalyticsTracker", "Exception when initialize.",
    				e);
    	}
    }

    public final void initializeWithDeviceID(Context context, String deviceID, String deviceIDType) {
        try {
            Logger.info("sdk initialize");
            // Same start path as initialize(Context), but with the caller's device ID and type
            // passed through unchanged.
            AnalyticsCore.getInstance().startWithCredentials(context, deviceID, deviceIDType);
        } catch (Exception e) {
            Logger2.error("AnalyticsTracker", "Exception when initialize.", e);
        }
    }

	/**
     * Invoke unInitialize() to terminate Analytics
     */
    public final void unInitialize(boolean flush) {
    	try{
    	    Logger.info("sdk unInitialize");
    		// The flush flag is passed straight to stop, which decides what happens to pending
    		// data.
    		AnalyticsCore.getInstance().stop(flush);
    	}catch(Exception exception){
    		Logger2.error("AnalyticsTracker", "Exception when unInitialize.", exception);
    	}
    }

    public final void forceFlush(boolean waitFlush){
        try{
            // waitFlush is handed to AnalyticsCore.flush unchanged.
            AnalyticsCore.getInstance().flush(waitFlush);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "force flush.", exception);
        }
    }

	/**
     * SmartReaper initialization
     */
    public final void smartInitialize(Context context) {
    	try{
    	    Logger.info("sdk smartInitialize");
    	    // Goes to a different core entry point than initialize, startWithCredentials is not
    	    // called here.
    	    AnalyticsCore.getInstance().smartInitialize(context);
    	}catch(Exception exception){
    		Logger2.error("AnalyticsTracker", "Exception when smartInitialize.", exception);
    	}
    }

    public final void sendType(int type) {
        try {
            // The int is passed to setMode unchanged; this method does not check its range.
            AnalyticsCore.getInstance().setMode(type);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "sendType.", exception);
        }
    }

	/**
     * Track Event
     */
    public final void trackEvent(String category, String action) {
        try {
            Logger.info("trackEvent: category=" + printVal(category));
            // Defaults are label null, value 0.0, no parameter map, and a final false; that last
            // flag is what trackEventBySync sets to true.
            AnalyticsCore.getInstance().trackEvent(category, action, null, 0.0D, null, false);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "Exception when trackEvent.", exception);
        }
    }

	/**
     * Track Event
     */
    public final void trackEvent(String category, String action, String label, int value) {
    	try{
    		Logger.info("trackEvent: category=" + printVal(category));
    		// The int value is widened to double for the core call, for example 5 becomes 5.0.
    		AnalyticsCore.getInstance().trackEvent(category, action, label, value, null, false);
    	}catch(Exception exception){
    		Logger2.error("AnalyticsTracker", "Exception when trackEvent.", exception);
    	}
    }

	/**
     * Track Event
     */
    public final void trackEvent(String category, String action, ParamMap kv){
        try {
            Logger.info("trackEvent: category=" + printVal(category));
            AnalyticsCore.getInstance().trackEvent(category, action, null, 0.0D, kv, false);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "Exception when trackEvent.", exception);
        }
    }

    public final void trackEvent(String category, String action, String label, int value, ParamMap kv) {
        try {
            Logger.info("trackEvent: category=" + printVal(category));
            // Fullest form of the asynchronous path; every other trackEvent overload here is this
            // call with some arguments defaulted.
            AnalyticsCore.getInstance().trackEvent(category, action, label, value, kv, false);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "Exception when trackEvent.", exception);
        }
    }

    public final void trackEvent(String category, String action, String label, int value, int prio, ParamMap kv) {
        try {
            Logger.info("trackEvent: category=" + printVal(category));
            // Only 0 selects LV0; every other value, negatives included, selects LV1, so prio 2 or
            // -1 both give LV1. This overload goes through trackEventInternal rather than
            // trackEvent.
            Priority pri = (prio == 0) ? Priority.LV0 : Priority.LV1;
            AnalyticsCore.getInstance().trackEventInternal(category, action, label, value, pri, kv, false);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "Exception when trackEvent.", exception);
        }
    }

    public final void trackEventBySync(String category, String action, String label, int value, ParamMap kv) {
        try {
            Logger.info("trackEventBySync: category=" + printVal(category));
            // Identical to the five-argument trackEvent except that the final flag is true.
            AnalyticsCore.getInstance().trackEvent(category, action, label, value, kv, true);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "Exception when trackEvent.", exception);
        }
    }

    public final void trackDomainDetectEvent(String testDomain, String detectParam) {
        try{
            Logger.info("trackDomainDetectEvent: testDomain=" + printVal(testDomain));
            // An empty or null domain returns before AnalyticsCore is reached, after the info log
            // has already run; trackHttpDetectEvent has no such check and passes its URI through
            // as given.
            if (testDomain == null || testDomain.length() == 0) {
                Logger.warn("testDomain is empty");
                return;
            }
            AnalyticsCore.getInstance().trackDetectUrl(testDomain, detectParam, DetectType.Domain);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackDomainDetectEvent.", exception);
        }
    }

    public final void trackHttpDetectEvent(String testHttpUri, String detectParam) {
        try{
            Logger.info("trackHttpDetectEvent: testHttpUri=" + printVal(testHttpUri));
            // Shares trackDetectUrl with the domain variant; only the DetectType differs.
            AnalyticsCore.getInstance().trackDetectUrl(testHttpUri, detectParam, DetectType.Http);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "Exception when trackHttpDetectEvent.", exception);
        }
    }

    public final void trackEventDuration(String activityID, long eventDuration) {
        // The log line sits outside the try block, and printVal cannot throw on a null argument.
        Logger.info("trackEventDuration: eventAction=" + printVal(activityID));
        try {
            // A long duration goes to trackDuration, while the three-argument overload sends a
            // double plus a time to trackDurationWithData.
            AnalyticsCore.getInstance().trackDuration(activityID, eventDuration);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackEventDuration.", exception);
        }
    }

    public final void trackEventDuration(String activityID, double eventDuration, long theTime) {
        Logger.info("trackEventDuration: eventAction=" + printVal(activityID));
        try {
            AnalyticsCore.getInstance().trackDurationWithData(activityID, eventDuration, theTime);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when track event duration.", exception);
        }
    }

	/**
     * Start measuring event duration
     */
    public final void trackEventBegin(String action) {
        Logger.info("trackEventBegin: eventAction=" + printVal(action));
        try {
            // The action string is the key that endDuration must later be given for the same
            // measurement.
            AnalyticsCore.getInstance().startDuration(action);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackEventBegin.", exception);
        }
    }

	/**
     * Stop measuring event duration. Pair with trackEventBegin().
     */
    public final void trackEventEnd(String action) {
        Logger.info("trackEventEnd: eventAction=" + printVal(action));
        try {
            // Must get the exact same action string that was passed to trackEventBegin.
            AnalyticsCore.getInstance().endDuration(action);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackEventEnd.", exception);
        }
    }

    public final void trackEventEnd(String activityID, double theTime) {
        Logger.info("trackEventEnd: eventAction=" + printVal(activityID));
        try {
            // Unlike the one-argument form, this routes to trackDataDuration with the caller's
            // time value rather than to endDuration.
            AnalyticsCore.getInstance().trackDataDuration(activityID, theTime);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackEventEnd.", exception);
        }
    }

	/**
     * Track Activity Resume
     */
    public final void trackResume(Context context){
        Logger.info("trackResume");
        // The page name is the runtime class's simple name, so an instance of a class MainActivity
        // reports "MainActivity" with no frame name. A null context throws NullPointerException
        // here, outside any try block.
        trackPageResume(context.getClass().getSimpleName(), null);
    }

	/**
     * Track Page Resume
     */
    public final void trackPageResume(String pageName){
        Logger.info("trackPageResume: pageName=" + printVal(pageName));
        // Delegates with a null frame name; the three-argument overload does the core call.
        trackPageResume(pageName, null);
    }

	/**
     * Track Page Resume
     */
    public final void trackPageResume(String pageName, String frameName){
        Logger.info("trackPageResume: pageName=" + printVal(pageName) + " framePageName=" + printVal(frameName));
        try {
            // The cast types the null as a Map, so it binds to a Map parameter;
            // ExtraAnalyticsTracker uses this same call with real values.
            AnalyticsCore.getInstance().trackPageView(pageName, frameName, (Map) null);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackPageResume.", exception);
        }
    }

	/**
     * Track Activity onPause
     */
    public final void trackPause(Context context){
        Logger.info("trackPause");
        trackPagePause(context.getClass().getSimpleName(), null);
    }

	/**
     * Track Page Pause
     */
    public final void trackPagePause(String pageName){
        Logger.info("trackPagePause: pageName=" + printVal(pageName));
        trackPagePause(pageName, null);
    }

	/**
     * Track Page Pause
     */
    public final void trackPagePause(String pageName, String frameName){
        Logger.info("trackPagePause: pageName=" + printVal(pageName) + " framePageName=" + printVal(frameName));
        try {
            // The pause counterpart of trackPageResume: it names pages the same way but calls
            // trackPageStay instead of trackPageView.
            AnalyticsCore.getInstance().trackPageStay(pageName, frameName, null);
        }catch(Exception exception){
            Logger2.error("AnalyticsTracker", "Exception when trackPagePause.", exception);
        }
    }

    public final void trackUserAction(String userActionName, String pageName) {
        Logger.info("trackUserAction: userActionName=" + printVal(userActionName)  + " pageName=" + printVal(pageName));
        try {
            // The action name goes first and the page name second, with no extra values.
            AnalyticsCore.getInstance().trackUserAction(userActionName, pageName, null);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackUserAction.", exception);
        }
    }

    public final void trackThrowable(Throwable exception) {
        // getClass on a null argument throws NullPointerException before the try block; a null
        // message is safe because printVal turns it into "null".
        Logger.info("trackThrowable: message=" + printVal(exception.getClass().getSimpleName()) + ":"+  printVal(exception.getMessage()));
        try{
            AnalyticsCore.getInstance().trackException(exception);
        }catch(Exception mexception){
            Logger2.error("AnalyticsTracker", "Exception when trackThrowable.", mexception);
        }
    }

    public final void trackInstalledApps(boolean needPermit) {
        Logger.info("trackInstalledApps");
        try {
            // needPermit is forwarded unchanged; this class does no permission check.
            AnalyticsCore.getInstance().trackInstalledApps(needPermit);
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackInstalledApps.", exception);
        }
    }

    public final void trackAppUsageData() {
        Logger.info("trackAppUsageData");
        try {
            AnalyticsCore.getInstance().trackAppUsage();
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when trackAppUsageData.", exception);
        }
    }

    public final void trackFeedback(String feedback) {
        Logger.info("trackFeedback: " + printVal(feedback));
        // Feedback is stored as an ordinary event: category "__FEEDBACK__", action the feedback
        // text, label null, value 1. Exceptions are handled inside that trackEvent call.
        trackEvent("__FEEDBACK__", feedback, null, 1);
    }

    public final void setUserId(String lenovoUserId){
        // Default ID type is "LenovoID".
        setUserId(lenovoUserId, "LenovoID");
    }

    public final void setUserId(long lenovoUserId){
        Logger.info("setUserId: lenovoUserId=" + lenovoUserId);
        // -1 means no user and becomes null; any other number becomes its decimal text, so 12345
        // gives "12345". Both go in with type "LenovoID".
        setUserId((lenovoUserId == -1L) ? null : String.valueOf(lenovoUserId), "LenovoID");
    }

    public final void setUserId(String value, String type) {
        Logger.info("setUserId: userId=" + printVal(value) + " userIdClass=" + printVal(type));
        try {
            // The ID and its type are stored through setAppProperty.
            AnalyticsCore.getInstance().setAppProperty(value, type);
        }catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when setUserId.", exception);
        }
    }

    public final void disableReport() {
    	Logger.info("disableReport");
    	// Toggles the tracking flag that isPermitReportData reads; it has no try block, so
    	// failures reach the caller.
    	AnalyticsCore.getInstance().disableTracking();
    }

    public final void stopEventReport() {
        Logger.info("stopeventreporting");
        // Sets the pending-flush state that isStopReportData reads back; no call here clears it.
        AnalyticsCore.getInstance().setFlushPending();
    }

    public final void enableReport() {
    	Logger.info("enableReport");
    	AnalyticsCore.getInstance().enableTracking();
    }

    public final boolean isPermitReportData() {
        // Reads the same tracking flag that disableReport and enableReport change.
        return AnalyticsCore.getInstance().isTrackingEnabled();
    }

    public final boolean isStopReportData() {
        return AnalyticsCore.getInstance().isFlushPending();
    }

    public final void disableTransferOnly() {
        // Uses a reporting flag that is separate from the tracking flag; isPremitTransferOnly
        // reads it.
        AnalyticsCore.getInstance().disableReporting();
    }

    public final void enableTransferOnly() {
        AnalyticsCore.getInstance().enableReporting();
    }

    public final boolean isPremitTransferOnly() {
        return AnalyticsCore.getInstance().isReportingEnabled();
    }

    public final boolean isTrackerInitialized() {
        // Returns ReaperAppManager's foreground state rather than any record of initialize having
        // run.
        return ReaperAppManager.getInstance().isInForeground();
    }

    public final boolean needReport(String mainID, String subID) {
        // The third rule argument is always 0.0 here, so only the two IDs vary between calls.
        return ConfigManager2.getInstance().isRuleMatched(mainID, subID, 0.0D);
    }

    public final DeviceInfo getDeviceInfo(Context context) {
        Logger.info("getDeviceInfo");
        try {
            // Null is returned when building the device info throws, so callers must handle a null
            // result.
            return ConfigManager.getInstance().buildDeviceInfo(context);
        } catch (Exception e) {
            Logger2.error("AnalyticsTracker", "Exception when get device info.", e);
            return null;
        }
    }

    public final String getApplicationToken(){
        return ConfigManager.getInstance().getApplicationToken();
    }

    public final String getChannel() {
        // Read from ConfigManager, while setAppChannel writes through AnalyticsCore.
        String channelID = ConfigManager.getInstance().getChannel();
        Logger.info("getChannel: channel=" + channelID);
        return channelID;
    }


    public final void trackActivity(String activityName){
        // Records a "__PAGEVIEW__" event with value 1.0 and no try block; it does not go through
        // trackPageResume.
        AnalyticsCore.getInstance().trackEvent("__PAGEVIEW__", activityName, null, 1.0D, null, false);
    }

    public final void setAppToken(String appToken){
        Logger.info("setAppToken: appToken=" + printVal(appToken));
        AnalyticsCore.getInstance().setAppToken(appToken);
    }

    public final void setLocalServerUrl(String localServerUrl){
        // The URL is passed to AnalyticsCore.setLocalServerUrl, not to a server setting.
        AnalyticsCore.getInstance().setLocalServerUrl(localServerUrl);
    }

    public final void setAppChannel(String appChannel){
        Logger.info("setAppChannel: appChannel=" + printVal(appChannel));
        // The channel is stored through setAppChannel, while getChannel reads from ConfigManager.
        AnalyticsCore.getInstance().setAppChannel(appChannel);

    }

    public final void setAppVersion(String appVersion, int appVersionCode){
        Logger.info("appVersionName: appVersionName=" + printVal(appVersion) + " appVersionCode=" + appVersionCode);
        // Sets the name first and then the code, each through its own setter and log line.
        setAppVersionName(appVersion);
        setAppVersionCode(appVersionCode);

    }

    public final void setAppVersionName(String appVersion){
        Logger.info("appVersionName: appVersionName=" + printVal(appVersion));
        AnalyticsCore.getInstance().setAppVersionName(appVersion);
    }

    public final void setAppVersionCode(int appVersionCode){
        Logger.info("appVersionCode: appVersionCode=" + appVersionCode);
        AnalyticsCore.getInstance().setAppVersionCode(appVersionCode);
    }

    public final void setParam(int propType, String key, String value) {
    	// propType, key and value are passed through without checks.
    	AnalyticsCore.getInstance().putParam(propType, key, value);
    }


    private String printVal(String val) {
        // Maps null to the text "null" so that string concatenation in the log lines gets a
        // readable value.
        if (val == null) {
            return "null";
        } else {
            return val;
        }
    }

    /**
     * Initializes Analytics and sets the app token; the version code is not used.
     */
    public final synchronized void initialize(Context context, String appToken, int appVersionCode){
        // Synchronized on the tracker instance, so two composite initializations cannot
        // interleave; the initialize(Context) call must come first, and only then is the token
        // set.
        initialize(context);
        setAppToken(appToken);
    }

	/**
     * Initializes Analytics and sets the app token and channel.
     */
    public final synchronized void initialize(Context context, String appKey, String channel){
        // Order is start, then token, then channel; the single-argument initialize on its own is
        // not synchronized.
        initialize(context);
        setAppToken(appKey);
        setAppChannel(channel);
    }

    public final void shutdown() {
    }

    public final void dispatch() {
        Logger.info("dispatch");
        try{
        	// false is the non-immediate dispatch; dispatchNow passes true.
        	AnalyticsCore.getInstance().dispatch(false);
        }catch(Exception e){
        	Logger2.error("AnalyticsTracker", "Exception when dispatch.", e);
        }
    }

    public final void dispatchNow() {
        Logger.info("dispatchNow");
        try{
        	AnalyticsCore.getInstance().dispatch(true);
        }catch(Exception e){
        	Logger2.error("AnalyticsTracker", "Exception when dispatch.", e);
        }
    }

    public final void updateOnlineConfiguration() {
        Logger.info("updateOnlineConfiguration");
    	try{
    		// false is the normal update; forceUpdateOnlineConfiguration passes true.
    		AnalyticsCore.getInstance().updateOnlineConfiguration(false);
    	}catch(Exception e){
    		Logger2.error("AnalyticsTracker", "Exception when update online configuration.", e);
    	}
    }

    public final void forceUpdateOnlineConfiguration() {
        Logger.info("forceUpdateOnlineConfiguration");
        try{
            AnalyticsCore.getInstance().updateOnlineConfiguration(true);
        }catch(Exception e){
            Logger2.error("AnalyticsTracker", "Exception when update online configuration.", e);
        }
    }

    public final Object getOnlineConfiguration(String key) {
        Logger.info("getOnlineConfiguration key=" + printVal(key));
    	try{
    		// Returns whatever getConfig gives, untyped; the result is null only when that call
    		// throws or itself returns null.
    		return AnalyticsCore.getInstance().getConfig(key);
    	}catch(Exception e){
    		Logger2.error("AnalyticsTracker", "Exception when get online configuration.", e);
    	}
    	return null;
    }

    public final long getOnlineConfigurationUpdateTimeInMills() {
        Logger.info("getOnlineConfigurationUpdateTimeInMills");
    	try{
    		return AnalyticsCore.getInstance().getOnlineConfigurationUpdateTime();
    	}catch(Exception e){
    		Logger2.error("AnalyticsTracker", "Exception when get online configuration update time.", e);
    	}
    	// -1 marks a failed read, since a real update time comes from the core call.
    	return -1;
    }

    public final void dispatchOtherAppData() {
        Logger.info("dispatchOtherAppData");
    	try{
    		// false selects other-app data and true selects stand-alone app data, using the same
    		// uploadEvents call.
    		AnalyticsCore.getInstance().uploadEvents(false);
    	}catch(Exception e){
    		Logger2.error("AnalyticsTracker", "Exception when dispatch other app data.", e);
    	}
    }

    public final void dispatchStandAloneAppData() {
        Logger.info("dispatchStandAloneAppData");
    	try{
    		AnalyticsCore.getInstance().uploadEvents(true);
    	}catch(Exception e){
    		Logger2.error("AnalyticsTracker", "Exception when dispatch stand alone app data.", e);
    	}
    }

    public final void trackUserAction(String pageName) {
    }

    public final int countEvent() {
        Logger.info("countEvent");
        try {
            return AnalyticsCore.getInstance().getEventCount();
        } catch (Exception exception) {
            Logger2.error("AnalyticsTracker", "Exception when countEvent.", exception);
            // -1 is returned on failure so that it cannot be confused with a real count of zero.
            return -1;
        }
    }

}
