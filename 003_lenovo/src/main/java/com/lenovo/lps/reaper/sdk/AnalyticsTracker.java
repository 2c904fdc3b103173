package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.a.ReaperConfig;
import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.c.ReportPolicy;
import com.lenovo.lps.reaper.sdk.f.DetectType;
import com.lenovo.lps.reaper.sdk.f.SdkLogger;
import com.lenovo.lps.reaper.sdk.f.SessionManager;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;

/**
 * API for tracking events, sending messages and other SDK function.
 * 
 */
public final class AnalyticsTracker {

    /**
     * Tag under which this facade logs failures caught from the SDK core.
     */
    static final String TAG = "AnalyticsTracker";

    /**
     * use this method to make sure all operation in instance.
     * 
     * @return AnalyticsTracker
     */
    public static AnalyticsTracker getInstance() {
        // Returns the one eagerly created instance; every public method delegates to SdkCore, so
        // this object holds no tracking state of its own.
        return instance;
    }

    /**
     * Initialize SDK to track and report data. NOTICE: If you don't enable the
     * auto track when build the application, you should call this method in the
     * onCreate() of each of your app's Activity classes. If you enable the auto
     * track, you just need to call this method once in your first Activity's
     * onCreate().
     * 
     * @param context the context to use. Usually your Application or Activity
     *            object.
     */
    public void initialize(Context context) {
        // Any exception from the core is logged and swallowed so that a tracking failure never
        // propagates into the host app's onCreate.
        try {
            SdkCore.getInstance().initialize(context);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when initialize.", e);
        }
    }

    /**
     * Smart initialize SDK to track and report data.
     * 
     * @param context The context to use.
     */
    public void smartInitialize(Context context) {
        try {
            SdkCore.getInstance().smartInitialize(context);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when smartInitialize.", e);
        }
    }

    /**
     * To track a simple event happened.
     * 
     * @param category the category of the event.
     * @param action the action id of the event.
     * @param label the label, not necessary.
     * @param duration the duration of the event. If you can't use this
     *            duration, instead, you can use
     *            {@link #trackEventDuration(String, long)}.
     */
    public void trackEvent(String category, String action, String label, int duration) {
        try {
            // The last argument false selects the non-synchronous path; trackEventBySync passes
            // true for the same call.
            SdkCore.getInstance().trackEvent(category, action, label, duration, null, false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackEvent.", e);
        }
    }

    /**
     * To track a simple event happened.
     * 
     * @param category the category of the event.
     * @param action the action id of the event.
     * @param label the label, not necessary.
     * @param duration the duration of the event. If you can't use this
     *            duration, instead, you can use
     *            {@link #trackEventDuration(String, long)}.
     * @param diyParam the diy parameters, not necessary.
     */
    public void trackEvent(String category, String action, String label, int duration,
            ParamMap diyParam) {
        try {
            SdkCore.getInstance().trackEvent(category, action, label, duration, diyParam, false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackEvent.", e);
        }
    }

    /**
     * To track a simple event happened, synchronously.
     * 
     * @param category the category of the event.
     * @param action the action id of the event.
     * @param label the label, not necessary.
     * @param duration the duration of the event. If you can't use this
     *            duration, instead, you can use
     *            {@link #trackEventDuration(String, long)}.
     * @param diyParam the diy parameters, not necessary.
     */
    public void trackEventBySync(String category, String action, String label, int duration,
            ParamMap diyParam) {
        try {
            SdkCore.getInstance().trackEvent(category, action, label, duration, diyParam, true);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackEvent.", e);
        }
    }

    /**
     * 检测域名地址，去掉http://或https://前缀后提交检测。
     * 
     * @param domain 需要进行检测的标准ip地址或者域名地址。
     */
    public void trackDomainDetectEvent(final String domain) {
        try {
            // A null or empty domain is dropped silently, without even a log line.
            if ((domain == null) || (domain.length() == 0)) {
                return;
            }

            String _domain = domain;
            int index = _domain.indexOf("http://");
            if (index != -1) {
                _domain = _domain.substring("http://".length());
            }

            index = _domain.indexOf("https://");
            if (index != -1) {
                _domain = _domain.substring("https://".length());
            }

            SdkCore.getInstance().trackDetect(_domain, DetectType.Domain);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackDomainDetectEvent.", e);
        }
    }

    /**
     * Passes the URL through unchanged, keeping its scheme, unlike the domain variant above.
     */
    public void trackHttpDetectEvent(final String url) {
        try {
            if ((url == null) || (url.length() == 0)) {
                return;
            }

            SdkCore.getInstance().trackDetect(url, DetectType.Http);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackHttpDetectEvent.", e);
        }
    }

    /**
     * record an event's duration. You only need to call this one method.
     * 
     * @param eventAction event action.
     * @param duration the duration of the event.
     */
    public void trackEventDuration(String eventAction, long duration) {
        // Argument checks sit outside the try block and report through android.util.Log rather
        // than SdkLogger.
        if ((eventAction == null) || (eventAction.length() == 0)) {
            Log.e(TAG, "error parameter, eventAction: " + eventAction);
            return;
        }
        // Zero is accepted; only negative durations are rejected.
        if (duration < 0) {
            Log.e(TAG, "error parameter, duration: " + duration);
            return;
        }
        try {
            SdkCore.getInstance().trackEventDuration(eventAction, duration);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackEventDuration.", e);
        }
    }

    /**
     * record an event's duration. You only need to call this one method.
     * 
     * @param eventAction the event action.
     * @param value the effect value.
     * @param duration the duration of the event.
     */
    public void trackEventDuration(String eventAction, double value, long duration) {
        if ((eventAction == null) || (eventAction.length() == 0)) {
            Log.e(TAG, "error parameter, eventAction: " + eventAction);
            return;
        }
        // Negative values are rejected while zero passes; the log text calls this value
        // dataLength.
        if (value < 0) {
            Log.e(TAG, "error parameter, dataLength: " + value);
            return;
        }
        if (duration < 0) {
            Log.e(TAG, "error parameter, duration: " + duration);
            return;
        }
        try {
            SdkCore.getInstance().trackEventDuration(eventAction, value, duration);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when track event duration.", e);
        }
    }

    /**
     * To track an event's duration. Use this method at the beginning of the
     * event. And use {@link #trackEventEnd(String)} at the ending of this
     * event. e.g.:<br>
     * 
     * <pre>
     * <code class="block">
     * 	AnalyticsTracker&#46;getInstance&#40;&#41;&#46;trackEventBegin&#40;&quot;__UPDATE__&quot;&#41;;
     *		&#47;&#47; start update;
     *		startUpdate();
     *		
     *		&#47;&#47; finish update;
     *		finishUpdate();
     *		AnalyticsTracker&#46;getInstance&#40;&#41;&#46;trackEventEnd&#40;&quot;__UPDATE__&quot;);
     * </code>
     * </pre>
     * 
     * @param eventAction the event action.
     */
    public void trackEventBegin(String eventAction) {
        if ((eventAction == null) || (eventAction.length() == 0)) {
            Log.e(TAG, "error parameter value, eventAction: " + eventAction);
            return;
        }
        try {
            SdkCore.getInstance().trackEventBegin(eventAction);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackEventBegin.", e);
        }
    }

    /**
     * To track an event's duration. Use this method after
     * {@link #trackEventBegin(String)} which has the same action as the
     * argument.
     * 
     * @param eventAction the event action.
     */
    public void trackEventEnd(String eventAction) {
        if ((eventAction == null) || (eventAction.length() == 0)) {
            Log.e(TAG, "error parameter value, eventAction: " + eventAction);
            return;
        }
        try {
            SdkCore.getInstance().trackEventEnd(eventAction);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackEventEnd.", e);
        }
    }

    /**
     * To track an event's duration. Use this method after
     * {@link #trackEventBegin(String)} which has the same action as the
     * argument.
     * 
     * @param eventAction the event action.
     * @param value the effect value.
     */
    public void trackEventEnd(String eventAction, double value) {
        if ((eventAction == null) || (eventAction.length() == 0)) {
            Log.e(TAG, "error parameter value, eventAction: " + eventAction);
            return;
        }
        if (value < 0) {
            Log.e(TAG, "error parameter value, dataLength: " + value);
            return;
        }
        try {
            SdkCore.getInstance().trackEventEnd(eventAction, value);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackEventEnd.", e);
        }
    }

    /**
     * Record the page's resume. It is fired by page's resume. You don't need to
     * call this method if you use Reaper Activity.
     * 
     * @param context The current context of the application. Pair with
     *            trackPause(Context context).
     */
    public void trackResume(Context context) {
        // The page name is the simple class name of the context, so two classes with the same
        // simple name in different packages are reported as one page.
        trackPageResume(context.getClass().getSimpleName(), null);
    }

    /**
     * Track page resume , fired by resumeing of page defined by yourself. Pair
     * with trackPagePause(String pageName).
     * 
     * @param pageName the name of the page, used to identify the page.
     */
    public void trackPageResume(String pageName) {
        trackPageResume(pageName, null);
    }

    /**
     * Track page resume , fired by resume of page defined by yourself. Pair
     * with trackPagePause(String pageName, String detail).
     * 
     * @param pageName This is used to identify the page.
     * @param detail This is additional information for the page, such as Tab
     *            Index, string id, product id, etc.
     */
    public void trackPageResume(String pageName, String detail) {
        try {
            SdkCore.getInstance().trackPageResume(pageName, detail, null);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackPageResume.", e);
        }
    }

    /**
     * Track page pause event fired by going away of some page. Pair with
     * trackResume(Context context).
     * 
     * @param context The current context of the application.
     */
    public void trackPause(Context context) {
        // Uses the same simple class name as trackResume so that the pause pairs with the matching
        // resume.
        trackPagePause(context.getClass().getSimpleName(), null);
    }

    /**
     * Track page pause event fired by going away of the page which is
     * identified by the argument. Pair with trackPageResume(String pageName).
     * 
     * @param pageName This is used to identify the page.
     */
    public void trackPagePause(String pageName) {
        trackPagePause(pageName, null);
    }

    /**
     * Track page pause event fired by going away of the page which is
     * identified by the argument. Pair with trackPageResume(String pageName,
     * String detail).
     * 
     * @param pageName This is used to identify the page.
     * @param detail This is additional information for the page, such as Tab
     *            Index, string id, product id, etc.
     */
    public void trackPagePause(String pageName, String detail) {
        try {
            SdkCore.getInstance().trackPagePause(pageName, detail, null);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackPagePause.", e);
        }
    }

    /**
     * This method does nothing.
     * 
     * @param actionName The name of the user action, ignored.
     */
    public void trackUserAction(String actionName) {
    }

    /**
     * To track a user's action. It is fired by clicking, dragging, etc. Give
     * this action a name by the <code>acitonName</code> parameter, so that you
     * can recognize this action in service server by filtering
     * <code>acitonName</code>. You can also pass additional information through
     * the <code>detail</code> parameter when calling this method.
     * 
     * @param actionName The name of the user action, such as switch, swipe,
     *            deletion etc. You can also use TAB index, tab name, list id,
     *            label name, dialog id, etc.
     * @param detail This is additional information for the acttion, such as Tab
     *            Index, string id, product id, etc.
     */
    public void trackUserAction(String actionName, String detail) {
        try {
            SdkCore.getInstance().trackUserAction(actionName, detail, null);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackUserAction.", e);
        }
    }

    /**
     * record an throwable which has been caught.
     * 
     * @param throwable the throwable object.
     */
    public void trackThrowable(Throwable throwable) {
        try {
            SdkCore.getInstance().trackThrowable(throwable);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackInstalledApps.".equals("") ? "" : "Exception when trackThrowable.", e);
        }
    }

    /**
     * record the installed app packages.
     * 
     * @param isDiy the DIY flag passed to the SDK core.
     */
    public void trackInstalledApps(boolean isDiy) {
        try {
            SdkCore.getInstance().trackInstalledApps(isDiy);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackInstalledApps.", e);
        }
    }

    /**
     * track app usage data.
     */
    public void trackAppUsageData() {
        try {
            SdkCore.getInstance().trackAppUsageData();
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when trackAppUsageData.", e);
        }
    }

    /**
     * Recorded as an ordinary event with category "__FEEDBACK__", the fault id as action, no label
     * and duration 1.
     */
    public void trackFeedback(String faultID) {
        trackEvent("__FEEDBACK__", faultID, null, 1);
    }

    /**
     * set user id, the valid type is "LenovoID" right now.
     * 
     * @param userId the user id you want to set into Lenovo Legend
     */
    @Deprecated
    public void setUserId(String userId) {
        this.setUserId(userId, "LenovoID");
    }

    /**
     * set user id, the valid type is "LenovoID" right now.
     * 
     * @param userId the user id you want to set into Lenovo Legend
     * @param idType the id type
     */
    public void setUserId(String userId, String idType) {
        try {
            SdkCore.getInstance().setUserId(userId, idType);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when setUserId.", e);
        }
    }

    /**
     * set user id of type "LenovoID"; -1 sets a null user id.
     */
    public void setUserId(long userId) {
        // The value -1 is reserved to clear the id by passing null; every other value, including
        // 0, is sent as its decimal string.
        String id = userId == -1 ? null : String.valueOf(userId);
        this.setUserId(id, "LenovoID");
    }

    /**
     * set the OnMsgListener for specified user, you can get their reply to the
     * server and react on them
     * 
     * @param listener the implemented listener to react on the message
     */
    public void setOnMsgListener(OnMsgListener listener){
        try {
            SdkCore.getInstance().setOnMsgListener(listener);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when setOnMsgListener.", e);
        }
    }

    /**
     * add an message for the specified user, this message will be sent to the
     * server, server will respond to this message by replying to them
     * 
     * @param title short title of the message, such as problem, title, status,
     *            name...
     * @param content detail content of the message, such as proposal, result,
     *            description...
     */
    public void addUploadMsg(String title, String content){
        try {
            SdkCore.getInstance().addUploadMsg(title, content);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when addUploadMsg.", e);
        }
    }

    /**
     * add job to download these messages induce server reply, need to set the
     * OnMsgListener first to get the data
     */
    public void addDownloadMsgTask(){
        try {
            SdkCore.getInstance().addDownloadMsgTask();
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when addDownloadMsgTask.", e);
        }
    }

    /**
     * add job to download all the message that is doesn't have reply from
     * server, need to set the OnMsgListener first to get the data
     */
    public void addDownloadAllMsgTask() {
        try {
            SdkCore.getInstance().addDownloadAllMsgTask();
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when addDownloadAllMsgTask.", e);
        }
    }

    /**
     * Disable sending data to server.
     */
    public void disableReport() {
        // Unlike most methods here, this one and the ones that follow have no try/catch, so an
        // exception from the core reaches the caller.
        SdkCore.getInstance().disableReport();
    }

    /**
     * enable sending data out.
     */
    public void enableReport() {
        SdkCore.getInstance().enableReport();
    }

    /**
     * get the state of report data.
     * 
     * @return true : permit report. false : do NOT permit report.
     */
    public boolean isPermitReportData() {
        return SdkCore.getInstance().isPermitReportData();
    }

    /**
     * Get current device info.
     * 
     * @param context the context to use. Usually your application or activity
     *            context.
     * @return the device information, or null on error.
     */
    public DeviceInfo getDeviceInfo(Context context) {
        try {
            return ReaperConfig.getInstance().getDeviceInfo(context);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when get device info.", e);
            // Null means the lookup threw; the caller cannot tell that apart from a core that
            // returns null itself.
            return null;
        }
    }

    /**
     * get the token of current application.
     * 
     * @return application token.
     */
    public String getApplicationToken() {
        return ReaperConfig.getInstance().getApplicationToken();
    }

    /**
     * get channel of current application.
     * 
     * @return Application channel.
     */
    public String getChannel() {
        return ReaperConfig.getInstance().getChannel();
    }

    public void shutdown() {
    }

    /**
     * Determine whether the AnalyticsTracker has been initialized
     * 
     * @return Return true, if and only if the tracker has been initialized
     */
    public boolean isTrackerInitialized() {
        // Reads SessionManager, not SdkCore, so it reflects the session's own flag.
        return SessionManager.getInstance().isInitialized();
    }
    public void setAppToken(String token){
        SdkCore.getInstance().setAppToken(token);
    }
    public void setAppChannel(String channel){
        SdkCore.getInstance().setAppChannel(channel);
    }
    public void setAppVersion(String version, int versionCode){
        // The name is set before the code; both go to the core as two separate calls.
        setAppVersionName(version);
        setAppVersionCode(versionCode);
    }
    public void setAppVersionName(String version){
        SdkCore.getInstance().setAppVersionName(version);
    }
    public void setAppVersionCode(int versionCode){
        SdkCore.getInstance().setAppVersionCode(versionCode);
    }
    public void setParam(int id, String key, String value){
        SdkCore.getInstance().setParam(id, key, value);
    }
    /**
     * Initialize SDK to track and report data. NOTICE: If you don't enable the
     * auto track when building the application, you should call this method in
     * the onCreate() of each of your app's Activity classes. If you enable the
     * auto track, you just need to call this method once in your first
     * Activity's onCreate().
     * 
     * @param context The context to use.
     * @param token The application token of your Legend account.
     * @param versionCode ignored.
     */
    @Deprecated
    public synchronized void initialize(Context context, String token, int versionCode) {
        // Runs the plain initialize first and only then sets the token; versionCode is never used.
        initialize(context);
        SdkCore.getInstance().setAppToken(token);
    }

    /**
     * Initialize SDK to track and report data. NOTICE: If you don't enable the
     * auto track when building the application, you should call this method in
     * the onCreate() of each of your app's Activity classes. If you enable the
     * auto track, you just need to call this method once in your first
     * Activity's onCreate().
     * 
     * @param context The context to use.
     * @param token The application token of your Legend account.
     * @param channel The channel identifier of the application marketed online,
     *            such as google play, market etc.
     */
    @Deprecated
    public synchronized void initialize(Context context, String token, String channel) {
        // The token and channel are applied after initialization, so whatever initialize reads for
        // them is overwritten here.
        initialize(context);
        SdkCore.getInstance().setAppToken(token);
        SdkCore.getInstance().setAppChannel(channel);
    }

    /**
     * Determine whether the data of the event can be reported to the server.
     * The event is valid if the returned value is true, otherwise the data
     * collected from the event should be discard.
     * 
     * @param eventAction
     * 				the action of the event
     * @param eventLabel
     * 				the label of the event
     * @return false if the event will not be reported, otherwise
     * 		   return true
     */
    public boolean needReport(String eventAction, String eventLabel) {
        // The third argument to shouldReport is always 0 from this entry point.
        return ReportPolicy.getInstance().shouldReport(eventAction, eventLabel, 0);
    }

    /**
     * To track an pageview event happened.
     * 
     * @param activity The name of the activity.
     */
    public void trackActivity(String activity) {
        // Reports a page view as the event "__PAGEVIEW__" with the activity name as action and
        // value 1; this call is not wrapped in try/catch.
        SdkCore.getInstance().trackEventWithValue("__PAGEVIEW__", activity, null, 1, null, false);
    }
    /**
     * To get event count which has not been sent.
     * 
     * @return event count.
     */
    public int countEvent() {
        try {
            return SdkCore.getInstance().countEvents();
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when countEvent.", e);
            // Returns -1 on failure, a value no real count can take.
            return -1;
        }
    }
    /**
     * dispath the data to server.
     */
    public void dispatch() {
        try {
            // false asks for a normal dispatch, while dispatchNow passes true.
            SdkCore.getInstance().dispatch(false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when dispatch.", e);
            
        }
    }
    /**
     * dispath the data to server immediately.
     */
    public void dispatchNow() {
        try {
            SdkCore.getInstance().dispatch(true);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when dispatch.", e);
            
        }
    }
    /**
     * update online configuration.
     */
    public void updateOnlineConfiguration() {
        try {
            SdkCore.getInstance().updateOnlineConfiguration(false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when update online configuration.", e);
        }
    }

    /**
     * force update online configuration.
     */
    public void forceUpdateOnlineConfiguration() {
        try {
            SdkCore.getInstance().updateOnlineConfiguration(true);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when update online configuration.", e);
        }
    }

    /**
     * get online configuration.
     * 
     * @param key : configuration key, get by this.
     * @return configuration, or null on error.
     */
    public Object getOnlineConfiguration(String key) {
        try {
            return SdkCore.getInstance().getOnlineConfiguration(key);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when get online configuration.", e);
            return null;
        }
    }
    
    /**
     * get online configuration update time.
     * 
     * @return the configuration update time.
     */
    public long getOnlineConfigurationUpdateTimeInMills() {
        try {
            return SdkCore.getInstance().getOnlineConfigurationUpdateTimeInMills();
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when get online configuration update time.", e);
            // Returns -1 when the lookup throws.
            return -1;
        }
    }

    /**
     * dispatch other app data.
     */
    public void dispatchOtherAppData() {
        try {
            SdkCore.getInstance().dispatchAppData(false);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when dispatch other app data.", e);
        }
    }
    
    /**
     * dispatch stand alone app data.
     */
    public void dispatchStandAloneAppData() {
        try {
            SdkCore.getInstance().dispatchAppData(true);
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception when dispatch stand alone app data.", e);
        }
    }
    
    /**
     * Created during class initialization, so getInstance never returns null.
     */
    private static AnalyticsTracker instance = new AnalyticsTracker();
}
