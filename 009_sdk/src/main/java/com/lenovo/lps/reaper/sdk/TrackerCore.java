package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.storage.StorageFacade;
import com.lenovo.lps.reaper.sdk.message.MessageManager;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;
import com.lenovo.lps.reaper.sdk.sysinfo.AppSessionManager;
import com.lenovo.lps.reaper.sdk.sysinfo.AppUsageStatistics;
import com.lenovo.lps.reaper.sdk.sysinfo.NetworkState;
import com.lenovo.lps.reaper.sdk.task.AppOnlineConfigurationUpdateTask;
import com.lenovo.lps.reaper.sdk.task.DispatchOtherAppDataTask;
import com.lenovo.lps.reaper.sdk.task.ReportTask;
import com.lenovo.lps.reaper.sdk.task.TaskDispatcher;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.util.CommonUtils;
import com.lenovo.lps.reaper.sdk.util.HostType;
import com.lenovo.lps.reaper.sdk.util.LogLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.Map;

/**
 * Process-wide singleton that funnels every tracking call through the session, server-config and
 * permit checks before events are queued or sent.
 */
public final class TrackerCore
{
    private static TrackerCore instance = new TrackerCore();

    Context appContext;

    StorageFacade eventStore;

    private AppSessionManager sessionQueue;

    private ServerConfigStorage limiter;

    private final TrackerProvider tracker;

    private TaskFactory taskFactory;

    private int state;

    private boolean enabled;

    AppUsageStatistics usageCollector;

    private ParamMap pendingParams;

    private TrackerCore()
    {
        sessionQueue = AppSessionManager.getInstance();
        limiter = ServerConfigStorage.getInstance();
        tracker = TrackerProvider.getInstance();
        // State 1 means initialize has not run yet; restart uses it to decide whether to do the
        // full startup.
        state = 1;

        enabled = true;
        pendingParams = new ParamMap();
    }

    static TrackerCore getInstance()
    {
        return instance;
    }

    final void initialize(Context context)
    {
        this.appContext = context.getApplicationContext();
        // State 0 enables the session restart check in trackPageView.
        state = 0;

        initSdk();
        startSessionTasks();
        trackInitialEvent();
    }

    final void restart(Context context)
    {
        this.appContext = context.getApplicationContext();
        // Full startup only happens when initialize was never called; otherwise restart just
        // refreshes the context.
        if (state == 1)
        {
            initSdk();
            startSessionTasks();
            trackInitialEvent();
        }
    }

    private synchronized void initSdk()
    {
        try
        {
            // The foreground flag doubles as the "already initialized" marker, so repeated calls
            // return early.
            if (sessionQueue.isForeground())
            {
                return;
            }

            Logger.status("analytics sdk is initializing");

            Logger.verboseLog("----########################----");
            Logger.debugLog("[sdk instruction]");
            Logger.infoLog("thanks for using Avatar analytics sdk!");
            Logger.infoLog("sdk release page:");
            Logger.infoLog("http://data.analytics.example/avatar/document.html");
            Logger.debugLog("[log instruction]");
            Logger.infoLog("[call] means you called the api");
            Logger.infoLog("[status] report the analytics sdk status");
            Logger.infoLog("[info] some useful info, for instance, the manifest config");
            Logger.infoLog("[warning] attention please, which may cause the unexpected result");
            Logger.infoLog("[error] something error happened, fix it");
            Logger.debugLog("[debug instraction]");
            Logger.infoLog("call api: showLog(true) , then you can watch the \"AnalyticsTrackerLog\" Tag for debug infomation.");
            Logger.infoLog("you can see the detail log in examplecorp office net without config \"lenovo:customReaperServer\" in manifest. please visit: http://realtime.analytics.example/bugatti/");
            Logger.verboseLog("----########################----");

            tracker.init(appContext);

            eventStore = tracker.getStorage();

            taskFactory = tracker.getTaskFactory();

            // Turns tracking off when traffic is not permitted, but never turns it back on; that
            // is left to enable.
            if (!ConfigManager.getInstance().isPermitTraffic())
            {
                enabled = false;
            }

            if (!sessionQueue.isForeground())
            {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                // Chains to the previous default handler, which is saved here and called after the
                // crash is reported.
                Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(this, handler));
            }

            Logger.status("initialize finished");

            // Set last so that a failure anywhere above leaves the SDK uninitialized and a later
            // call retries.
            sessionQueue.setForeground();
        }
        catch (Exception e)
        {
            Logger.error("error occured when initital. check configuration please.");

            Log.e("AnalyticsTrackerLog", "[error]");
            String info = e.getMessage() == null ? "" : e.getMessage();
            // The stack trace is only logged when debug logging is on.
            if (Logger.isDebugEnabled() && e != null)
            {
                Log.e("AnalyticsTrackerLog", info, e);
            }
            else
            {
                Log.e("AnalyticsTrackerLog", info);
            }
            Logger.errorTagged("AnalyticsTracker", e.getMessage(), e);
        }
    }

    final void disable()
    {
        enabled = false;
    }

    final void enable()
    {
        enabled = true;
    }

    final boolean isEnabled()
    {
        return enabled;
    }

    static void setShowLog(boolean showLog)
    {
        Logger.setForceEnabled(showLog);
    }

    /**
     * With flushImmediately the send task runs on the calling thread and the config, report and
     * upload checks are skipped; otherwise the task is queued on dispatcher slot 1.
     */
    final void track(String eventCategory, String eventAction, String eventLabel, double voluem, ParamMap extraParam, boolean flushImmediately)
    {
        if (!sessionQueue.isForeground())
        {
            Logger.error("analytics sdk need initialize first");
            // Parameters buffered through putParam are dropped on every early return so they never
            // attach to a later event.
            pendingParams.clear();
            return;
        }

        if (!flushImmediately)
        {
            if (NetworkState.isNetworkAvailable())
            {
                if (limiter.isConfigUpdateDue())
                {
                    TaskDispatcher.getInstance().dispatch(0, new ReportTask());
                }

                if (limiter.isAppConfigUpdateDue())
                {
                    TaskDispatcher.getInstance().dispatch(0, new AppOnlineConfigurationUpdateTask(false));
                }
            }

            if(NetworkState.isNetworkAvailable())
            {
                MessageManager.getInstance().submitUploadTask(false);
            }
            else{
                Logger.status("network is offline");
            }
        }

        if (!limiter.isSdkEnabled())
        {
            pendingParams.clear();
            Logger.warning("server config analytics sdk disabled");
            return;
        }

        // Explicit extraParam takes priority and leaves pendingParams untouched; the pending
        // buffer is consumed only when no extras are passed.
        ParamMap eventParams = null;
        if (extraParam == null)
        {
            if (!pendingParams.isEmpty())
            {
                // Copied before clearing so the event keeps its own parameters.
                eventParams = pendingParams.copy();
                pendingParams.clear();
            }
        }
        else
        {
            eventParams = extraParam.copy();
        }

        // The log level comes from the server config for this category and action.
        LogLevel logLevel = limiter.getConfigValue(eventCategory, eventAction);
        ConfigManager configManager = ConfigManager.getInstance();
        AnalyticsEvent event = new AnalyticsEvent(configManager.getAppToken(), eventCategory, eventAction, eventLabel, voluem, configManager.getFirstToken(), configManager
                .getSecondToken(), logLevel, eventParams);
        // Invalid events are discarded and the pending buffer is cleared.
        if(!event.isValid())
        {
            pendingParams.clear();
            return;
        }
        Runnable eventTask = taskFactory.createSendTask(event);
        if (flushImmediately)
        {
            eventTask.run();
        }
        else
        {
            TaskDispatcher.getInstance().dispatch(1, eventTask);
        }
    }

    final void sendDetectUrl(String detectUrl, HostType hostType)
    {
        // When the SDK is both uninitialized and disabled by the server, only the disabled warning
        // is logged.
        if (!sessionQueue.isForeground() || !limiter.isSdkEnabled())
        {
            if(!limiter.isSdkEnabled())
            {
                Logger.warning("server config analytics sdk disabled");
            }
            else
            {
                Logger.error("analytics sdk need initialize first");
            }
            return;
        }

        if (detectUrl == null || detectUrl.length() == 0)
        {
            Logger.error("detectUrl is empty");
            return;
        }
        TaskDispatcher.getInstance().dispatch(1, taskFactory.createDetectTask(detectUrl, hostType));
    }

    final void trackDuration(String eventAction, long duration)
    {
        if (eventAction == null || eventAction.length() == 0)
        {
            Logger.error("eventAction is empty");
            return;
        }

        if (duration < 0)
        {
            Logger.error("duration < 0");
            return;
        }

        // The duration travels as the label string and the volume is -1, for example 1500 ms
        // becomes label "1500".
        track("__DURA__", eventAction, String.valueOf(duration), -1, null, false);
    }

    final void trackDurationWithLength(String eventAction, double dataLength, long duration)
    {
        if (eventAction == null || eventAction.length() == 0)
        {
            Logger.error("eventAction is empty");
            return;
        }

        if (dataLength < 0)
        {
            Logger.error("dataLength < 0");
            return;
        }

        if (duration < 0)
        {
            Logger.error("duration < 0");
            return;
        }

        // dataLength becomes the event volume in place of -1.
        track("__DURA__", eventAction, String.valueOf(duration), dataLength, null, false);
    }

    final void beginDuration(String eventAction)
    {
        if (eventAction == null || eventAction.length() == 0)
        {
            Logger.error("eventAction is empty");
            return;
        }

        sessionQueue.onEventBegin(eventAction);
    }

    final void endDuration(String eventAction)
    {
        if (eventAction == null || eventAction.length() == 0)
        {
            Logger.error("eventAction is empty");
            return;
        }

        // The elapsed time comes from the matching beginDuration call tracked by the session
        // manager.
        long duration = sessionQueue.onEventEnd(eventAction);

        track("__DURA__", eventAction, String.valueOf(duration), -1, null, false);
    }

    final void endDurationWithLength(String eventAction, double dataLength)
    {
        if (eventAction == null || eventAction.length() == 0)
        {
            Logger.error("eventAction is empty");
            return;
        }

        if (dataLength < 0)
        {
            Logger.error("dataLength < 0");
            return;
        }

        long duration = sessionQueue.onEventEnd(eventAction);

        track("__DURA__", eventAction, String.valueOf(duration), dataLength, null, false);
    }

    final void trackPageView(String curPage, String previousPage, Map<String, String> extraParams)
    {
        // Only after initialize has run, a new session gets a fresh commit and flush before the
        // page is counted.
        if (state == 0 && sessionQueue.shouldAddSessionVisits())
        {
            startSessionTasks();
        }

        sessionQueue.onPageResume(curPage);

        ParamMap eventParams = new ParamMap();
        if (extraParams != null)
        {
            eventParams.putExtras(extraParams);
        }

        // Numeric keys 2, 3 and 4 tag page order, the previous page and the user action order;
        // trackPageExit adds key 1 holding the time spent on the page.
        eventParams.put(2, "PAGE_QUEUE_NO", String.valueOf(sessionQueue.getPageCount()));
        if (previousPage != null)
        {
            eventParams.put(3, "FRAME_PAGE", previousPage);
        }
        eventParams.put(4, "USER_ACTION_QUEUE_NO", String.valueOf(sessionQueue.getSessionCount()));
        // Volume 2.0 marks a page enter and 3.0 marks a page exit, both under "__PAGEVIEW__".
        track("__PAGEVIEW__", curPage, null, 2.0, eventParams, false);
    }

    final void trackPageExit(String curPage, String previousPage, Map<String, String> extraParams)
    {
        ParamMap eventParams = new ParamMap();
        if (extraParams != null)
        {
            eventParams.putExtras(extraParams);
        }
        long timeEclapsed = sessionQueue.onPagePause(curPage);
        eventParams.put(1, curPage, String.valueOf(timeEclapsed));
        eventParams.put(2, "PAGE_QUEUE_NO", String.valueOf(sessionQueue.getPageCount()));
        if (previousPage != null)
        {
            eventParams.put(3, "FRAME_PAGE", previousPage);
        }

        track("__PAGEVIEW__", curPage, null, 3.0, eventParams, false);
    }

    final void trackUserAction(String userPage, String userAction, Map<String, String> extraParams)
    {
        // The counter is bumped before it is read, so the first action reports 1 if the count
        // starts at zero.
        sessionQueue.incrementSessionCount();

        ParamMap eventParams = new ParamMap();
        if (extraParams != null)
        {
            eventParams.putExtras(extraParams);
        }

        eventParams.put(4, "USER_ACTION_QUEUE_NO", String.valueOf(sessionQueue.getSessionCount()));

        track("__NEWUA__", userPage, userAction, 4.0, eventParams, false);
    }

    final void trackThrowable(Throwable t)
    {
        reportThrowable(t, 1);
    }

    final void trackInstalledApps(boolean systemInfo)
    {
        // The timestamp is recorded only after the task is queued, and it is recorded even if the
        // task later fails.
        if (!ServerConfigStorage.getInstance().isInstalledAppTimeout())
        {
            Logger.warning("trackInstalledApps only can be invoked once per day.");
            return;
        }

        TaskDispatcher.getInstance().dispatch(0, new InstalledAppsTask(this, systemInfo));
        ServerConfigStorage.getInstance().recordInstalledAppTime();
    }

    final void trackAppUsageData()
    {
        // Both the permission and the 12-hour window must pass before the usage task is queued.
        if (!CommonUtils.hasPermission(appContext, "android.permission.PACKAGE_USAGE_STATS"))
        {
            Logger.error("has no permission of tracking usage data.");
            return;
        }
        if (!ServerConfigStorage.getInstance().isAppUsageTimeout())
        {
            Logger.error("trackAppUsageData only can be invoked once per 12 hours.");
            return;
        }

        TaskDispatcher.getInstance().dispatch(0, new UsageDataTask(this));
        ServerConfigStorage.getInstance().recordAppUsageTime();
    }

    static void setCustomProperty(String property, String id)
    {
        ConfigManager.getInstance().setTokens(property, id);
    }

    static void setMessageListener(OnMsgListener listener)
    {
        MessageManager.getInstance().setListener(listener);
    }

    final void sendMessage(String key, String value)
    {
        // Makes sure taskFactory is set before it is used here.
        initSdk();
        TaskDispatcher.getInstance().dispatch(1,
                taskFactory.createSendMessageTask(key, value));
    }

    static void startMessaging()
    {
        MessageManager.getInstance().submitUploadTask(true);
    }

    static void stopMessaging()
    {
        MessageManager.getInstance().submitDownloadTask();
    }

    static void setUserIdentifier(String userIdentifier)
    {
        ConfigManager.getInstance().setAppToken(userIdentifier);
    }

    static void removeProperty(String property)
    {
        ConfigManager.getInstance().setChannel(property);
    }

    static void addTag(String tag)
    {
        ConfigManager.getInstance().setVersionName(tag);
    }

    static void setReportLevel(int reportLevel)
    {
        ConfigManager.getInstance().setVersionCode(reportLevel);
    }

    final int getEventCount()
    {
        if (!sessionQueue.isForeground())
        {
            Logger.error("analytics sdk need initialize first");
            return -1;
        }
        // The total covers only the LV0 and LV1 levels; -1 means not initialized.
        int num1 = eventStore.count(LogLevel.LV0);
        int num2 = eventStore.count(LogLevel.LV1);

        Logger.infoTagged("AnalyticsTracker", "num1: " + num1);

        Logger.infoTagged("AnalyticsTracker", "num2: " + num2);
        return (num1 + num2);
    }

    final void flushEvents(boolean sync)
    {
        if (!sessionQueue.isForeground())
        {
            Logger.error("analytics sdk need initialize first");
            return;
        }

        // One upload task per level, both on dispatcher slot 2.
        TaskDispatcher.getInstance().dispatch(2,
                taskFactory.createUploadTask(LogLevel.LV0, sync));
        TaskDispatcher.getInstance().dispatch(2,
                taskFactory.createUploadTask(LogLevel.LV1, sync));
    }

    static void reportDeviceInfo(boolean sync)
    {
        if(NetworkState.isNetworkAvailable())
        {
            TaskDispatcher.getInstance().dispatch(0, new AppOnlineConfigurationUpdateTask(sync));
        }
        else{
            Logger.warning("network is offline");
        }
    }

    static Object getSetting(String key)
    {
        return ServerConfigStorage.getInstance().getAppConfigValue(key);
    }

    static long getLastRunTime()
    {
        return ServerConfigStorage.getInstance().getAppLastUpdateTimestamp();
    }

    final void uploadCache(boolean sync)
    {
        if(NetworkState.isNetworkAvailable())
        {
            if (sync)
            {
                // A sync upload always starts a new thread; an async one only starts when the
                // other-app queue has entries.
                Thread thread = new Thread(new DispatchOtherAppDataTask(this.appContext, true));
                thread.start();
            }
            else if (ServerConfigStorage.getInstance().getOtherAppInfoQueue() != null && ServerConfigStorage.getInstance().getOtherAppInfoQueue().size() > 0)
            {
                Thread thread = new Thread(new DispatchOtherAppDataTask(this.appContext, false));
                thread.start();
            }
        }
        else{
            Logger.status("network is offline");
        }
    }

    private void trackInitialEvent()
    {
        ConfigManager configManager = ConfigManager.getInstance();
        // Runs only when the initial event setting is turned on.
        if (!configManager.isInitialEvent())
        {
            return;
        }

        if (!sessionQueue.isForeground() || !limiter.isSdkEnabled())
        {
            if (!limiter.isSdkEnabled())
            {
                Logger.warning("server config analytics sdk disabled");
            }
            else
            {
                Logger.error("analytics sdk need initialize first");
            }
            return;
        }

        Logger.status("trackInitialEvent: category=__INITIAL__");
        TaskDispatcher.getInstance().dispatch(1, taskFactory.createDeviceTask(appContext));
    }

    /**
     * Only volumes 0 and 1 are accepted; any other value is ignored without a log entry.
     */
    void reportThrowable(Throwable t, int eventVolume)
    {
        if (t == null || eventVolume != 0 && eventVolume != 1)
        {
            if (t == null)
            {
                Logger.error("throwable is null");
            }
            return;
        }

        Throwable rootCause = t;
        // Walks to the innermost cause, so only the root exception type and stack are reported.
        while (rootCause.getCause() != null)
        {
            rootCause = rootCause.getCause();
        }

        String exceptionType = rootCause.getClass().getName();
        String message = rootCause.getMessage();

        if (exceptionType == null || exceptionType.length() == 0)
        {
            return;
        }

        StringBuilder builder = new StringBuilder(4096);
        // A null message is appended as the text "null".
        builder.append(message).append("\n");

        for(StackTraceElement stackTraceElement : rootCause.getStackTrace())
        {
            builder.append(stackTraceElement.getClassName()).append(".")
                    .append(stackTraceElement.getMethodName()).append("() ")
                    .append(stackTraceElement.getFileName()).append(":")
                    .append(stackTraceElement.getLineNumber())
                    .append("\n");
        }

        // The report is capped at 4096 characters; for example, a 5000-character trace keeps the
        // first 4096.
        String exceptionInfo = builder.length() >= 4096 ? builder.toString().substring(0, 4096) : builder.toString();

        track("__THROWABLE__", exceptionType, exceptionInfo, eventVolume, null, eventVolume == 0);
    }

    private void startSessionTasks()
    {
        if (!sessionQueue.isForeground())
        {
            Logger.error("analytics sdk need initialize first");
            return;
        }
        // Commits the store before the flush task is queued, then resets the session counters.
        eventStore.commit();
        TaskDispatcher.getInstance().dispatch(0, new EventFlushTask(this));
        sessionQueue.resetSession();
    }

    /**
     * Buffers a parameter for the next track call that passes no extraParam.
     */
    final void putParam(int type, String key, String value)
    {
        pendingParams.put(type, key, value);
    }
}
