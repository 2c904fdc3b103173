/*
 * Keeps one process-wide analytics core that starts the SDK once per session and turns tracking
 * calls into events queued on TaskHandler. smartInitialize and startWithCredentials share one
 * start sequence: initialize loads configuration, builds the task factory and installs the crash
 * handler, then scheduleDispatch, sendInitialEvent and sendInitialStatus queue the first work. The
 * event-tracking methods funnel into trackEventInternal, which rejects calls until the session is
 * marked started, and then into dispatchEvent, which validates the event, attaches parameters,
 * picks a level, truncates fields and runs or submits the event task. Parameters added with
 * putParam wait in pendingParams until the next event that is sent without its own map. Methods
 * that use taskBuilder or eventQueue need initialize to have completed first.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.appinfo.AppInfoBridge;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.device.AppUsageStatistics;
import com.lenovo.lps.reaper.sdk.device.DeviceIdentify;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.device.AppSessionManager;
import com.lenovo.lps.reaper.sdk.dispatch.AppOnlineConfigTask;
import com.lenovo.lps.reaper.sdk.dispatch.DispatchOtherAppDataTask;
import com.lenovo.lps.reaper.sdk.dispatch.TaskFactory;
import com.lenovo.lps.reaper.sdk.dispatch.TaskHandler;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.task.EventStatistics;
import com.lenovo.lps.reaper.sdk.util.AddressType;
import com.lenovo.lps.reaper.sdk.util.Utils;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.VersionInfo;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.util.Map;

public final class AnalyticsCore
{
  /**
   * Created eagerly when the class loads; getInstance hands out this one object.
   */
  private static AnalyticsCore instance = new AnalyticsCore();

  private final SdkContext configHolder;
  /**
   * Set in loadComponents from SdkContext and null until then; package-private so DispatchTask can
   * reach it.
   */
  DbManager eventQueue;
  /**
   * Built in loadComponents, so flush, trackDetectUrl and the other methods that create tasks
   * depend on initialize having reached that step.
   */
  private TaskFactory taskBuilder;
  /**
   * A value of 1 means no start has run yet. smartInitialize sets it to 0, which lets trackPageView
   * reschedule dispatch and makes startWithCredentials a no-op.
   */
  private int initStatus = 1;
  /**
   * Cleared by loadComponents when the configuration does not permit traffic; otherwise changed
   * only by enableTracking and disableTracking.
   */
  private boolean trackingEnabled = true;
  /**
   * Only ever set to true, through setFlushPending; nothing in this class clears it.
   */
  private boolean flushPending = false;
  private boolean reportingEnabled = true;
  Context context;
  /**
   * Guards smartInitialize and startWithCredentials against overlapping calls; it is cleared in
   * their finally blocks and by stop, so later calls run again, with initialize returning early
   * once the session has started.
   */
  private volatile boolean running = false;
  /**
   * Filled by putParam; emptied when an event sent without its own map consumes it, or when
   * trackEventInternal or dispatchEvent rejects an event.
   */
  private ParamMap pendingParams = new ParamMap();
  private AppSessionManager session = AppSessionManager.getInstance();
  private com.lenovo.lps.reaper.sdk.config2.ConfigManager serverConfig = com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance();
  /**
   * Created lazily by AppUsageTask on its first run.
   */
  AppUsageStatistics usageTracker;

  private AnalyticsCore()
  {
    this.configHolder = SdkContext.getInstance();
  }

  static AnalyticsCore getInstance()
  {
    return instance;
  }

  /**
   * Exceptions are logged and not rethrown, so a failed start does not reach the caller; the
   * session is marked started only if initialize got to its end.
   */
  final void smartInitialize(Context context)
  {
    if (this.running)
      return;

    this.running = true;
    try {
      // Keeping the application context stops this singleton from holding a shorter-lived context
      // such as an Activity.
      this.context = context.getApplicationContext();
      // Set before initialize so that trackPageView can reschedule dispatch afterwards and later
      // startWithCredentials calls skip their setup.
      initStatus = 0;
      initialize();
      scheduleDispatch();
      sendInitialEvent();
      sendInitialStatus();
      AppInfoBridge.getInstance(this.context).init();
    } catch (Exception ex) {
      Logger.info(ex.toString());
    }
    finally {
      this.running = false;
    }
  }

  /**
   * Same start sequence as smartInitialize, but it first stores the given device id and id type so
   * they are in place before initialize reads the configuration.
   */
  final void startWithCredentials(Context context, String deviceId, String deviceIdType)
  {
    if (this.running)
      return;

    this.running = true;
    try {
      this.context = context.getApplicationContext();

      // The credentials are applied only when smartInitialize has never run, so the device id is set before
      // initialize reads the configuration.
      if (this.initStatus == 1) {
        DeviceIdentify deviceIdentify = DeviceIdentify.getInstance(context);
        deviceIdentify.setAppDeviceId(deviceId, deviceIdType);
        initialize();
        scheduleDispatch();
        sendInitialEvent();
        sendInitialStatus();
        AppInfoBridge.getInstance(this.context).init();
      }
    } catch (Exception ex) {
      Logger.info(ex.toString());
    }
    finally {
      this.running = false;
    }
  }

  /**
   * Needs a prior start, because flush uses taskBuilder and AppInfoBridge.getInstance receives the
   * stored context.
   */
  final void stop(boolean waitFlush)
  {
    running = false;
    flush(waitFlush);
    AppInfoBridge.getInstance(context).uninit();
  }

  /**
   * With waitFlush true the task runs on the calling thread and is done on return; otherwise it is
   * queued with the same first argument, 1, that ordinary events use.
   */
  final void flush(boolean waitFlush)
  {
    Runnable flushTask = taskBuilder.newEventTask((Event) null, true);
    if (waitFlush)
      flushTask.run();
    else
      TaskHandler.getInstance().submit(1, flushTask);
  }

  /**
   * Synchronized and guarded by isSessionStarted, so a second start neither reloads the
   * configuration nor wraps the uncaught-exception handler again. Any exception is logged and
   * leaves the session unmarked, which makes the tracking methods reject later calls.
   */
  private synchronized void initialize() {
    try {
      if (session.isSessionStarted())
        return;

      Logger.info("analytics sdk is initializing");

      Logger.divider("----########################----");
      Logger.section("[sdk instruction]");
      Logger.info("thanks for using Avatar analytics sdk!");
      Logger.section("[log instruction]");
      Logger.info("[call] means you called the api");
      Logger.info("[status] report the analytics sdk status");
      Logger.info("[info] some useful info, for instance, the manifest config");
      Logger.info("[warning] attention please, which may cause the unexpected result");
      Logger.info("[error] something error happened, fix it");
      Logger.section("[debug instraction]");
      Logger.info("call api: showLog(true) , then you can watch the \"AnalyticsTrackerLog\" Tag for debug infomation.");
      Logger.divider("----########################----");

      configHolder.init(this.context);
      loadComponents();
      // Must run before markSessionStarted, because installExceptionHandler only installs the
      // handler while the session is not yet started.
      installExceptionHandler();

      Logger.info("initialize finished");
      // Last step: only a run that gets here lets trackEventInternal, dispatch, setMode and
      // getEventCount proceed.
      session.markSessionStarted();
    } catch (Exception ex) {
      Logger.error("error occured when initital. check configuration please.");
      Logger.logException(ex);
      Logger2.exception("AnalyticsTracker", ex.getMessage(), ex);
    }
  }

  /**
   * Wires the store and a ReportManager with an EventReportHandler into a new TaskFactory; a
   * configuration that forbids traffic turns tracking off here.
   */
  private void loadComponents() {
    eventQueue = configHolder.getDbManager();
    // The hub builds the task factory of the other core; this core's own one is built here.
    ReportManager sender = new ReportManager();
    sender.setHandler(new EventReportHandler());
    taskBuilder = new TaskFactory();
    taskBuilder.setAnalysisStore(eventQueue);
    taskBuilder.setSender(sender);

    ConfigManager config = ConfigManager.getInstance();
    if (!config.isPermitTraffic())
      disableTracking();
  }

  /**
   * The second configuration's send type decides unless it is -1, in which case the first one
   * decides; a send task is queued when the deciding value is 1. Example: second -1 and first 1
   * submits; second 0 submits nothing whatever the first holds.
   */
  private void sendInitialStatus()
  {
    int send1Type = ConfigManager.getInstance().getSendType();
    int send2Type = com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getSendType();
    if ((send2Type == 1) || ((send2Type == -1) && (send1Type == 1)))
      TaskHandler.getInstance().submit(3, taskBuilder.newEventSendTask());
  }

  /**
   * Ignored until the session has started.
   */
  final void setMode(int type)
  {
    if (!session.isSessionStarted())
      return;
    ConfigManager.getInstance().setSendType(type);
  }

  final void disableTracking()
  {
    trackingEnabled = false;
  }

  final void setFlushPending()
  {
    flushPending = true;
  }

  final boolean isFlushPending()
  {
    return flushPending;
  }

  final void enableTracking()
  {
    trackingEnabled = true;
  }

  final boolean isTrackingEnabled()
  {
    return trackingEnabled;
  }

  final void disableReporting()
  {
    reportingEnabled = false;
  }

  final void enableReporting()
  {
    reportingEnabled = true;
  }

  final boolean isReportingEnabled()
  {
    return reportingEnabled;
  }

  final void setLogEnabled(boolean show)
  {
    Logger.setShowLog(show);
  }

  final void setDebugMode(boolean debug)
  {
    VersionInfo.setDebug(debug);
  }

  /**
   * Passes a null priority so dispatchEvent derives the level from the category or the server
   * configuration.
   */
  final void trackEvent(String category, String action, String label, double value, ParamMap paramMap, boolean sync)
  {
    trackEventInternal(category, action, label, value, null, paramMap, sync);
  }

  /**
   * A rejected call also clears pendingParams so they are not attached to an unrelated later
   * event. Synchronous calls, such as crash reports from reportThrowable with level 0, skip the
   * network-dependent startup checks.
   */
  final void trackEventInternal(String category, String action, String label, double value, Level priority, ParamMap paramMap, boolean sync)
  {
    if (!session.isSessionStarted())
    {
      Logger.error("analytics sdk need initialize first");
      clearParams();
      return;
    }
    if (!sync) {
      sendStartupEvents();
    }
    dispatchEvent(category, action, label, value, priority, paramMap, sync);
  }

  /**
   * When the server disables the SDK the warning is logged even if the session has not started;
   * detect tasks bypass dispatchEvent and go straight to the queue.
   */
  final void trackDetectUrl(String url, String detectParam, AddressType detectType)
  {
    if ((!session.isSessionStarted()) || (!this.serverConfig.isSdkEnabled()))
    {
      if (!this.serverConfig.isSdkEnabled()) {
        Logger.warn("server config analytics sdk disabled");
        return;
      }
      Logger.error("analytics sdk need initialize first");
      return;
    }

    if ((url == null) || (url.length() == 0)) {
      Logger.error("detectUrl is empty");
      return;
    }

    TaskHandler.getInstance().submit(1, taskBuilder.newDetectTask(url, detectParam, detectType));
  }

  /**
   * Sent as a __DURA__ event with the duration as label text and -1 as value; a duration of 0 is
   * accepted.
   */
  final void trackDuration(String action, long duration)
  {
    if ((action == null) || (action.length() == 0)) {
      Logger.error("eventAction is empty");
      return;
    }

    if (duration < 0L) {
      Logger.error("duration < 0");
      return;
    }

    trackEvent("__DURA__", action, String.valueOf(duration), -1.0D, null, false);
  }

  /**
   * Like trackDuration, but the data length becomes the event value; zero for either number is
   * accepted.
   */
  final void trackDurationWithData(String action, double dataLength, long duration)
  {
    if ((action == null) || (action.length() == 0)) {
      Logger.error("eventAction is empty");
      return;
    }

    if (dataLength < 0.0D) {
      Logger.error("dataLength < 0");
      return;
    }

    if (duration < 0L) {
      Logger.error("duration < 0");
      return;
    }

    trackEvent("__DURA__", action, String.valueOf(duration), dataLength, null, false);
  }

  /**
   * Only starts timing in the session; endDuration or trackDataDuration later reads the elapsed
   * time for the same action string.
   */
  final void startDuration(String action)
  {
    if ((action == null) || (action.length() == 0)) {
      Logger.error("eventAction is empty");
      return;
    }

    session.beginEvent(action);
  }

  final void endDuration(String action)
  {
    if ((action == null) || (action.length() == 0)) {
      Logger.error("eventAction is empty");
      return;
    }

    long duration = session.endEvent(action);
    trackEvent("__DURA__", action, String.valueOf(duration), -1.0D, null, false);
  }

  /**
   * Closes a timing begun by startDuration, as endDuration does, and sends the data length as the
   * event value instead of -1.
   */
  final void trackDataDuration(String action, double dataLength)
  {
    if ((action == null) || (action.length() == 0)) {
      Logger.error("eventAction is empty");
      return;
    }

    if (dataLength < 0.0D) {
      Logger.error("dataLength < 0");
      return;
    }

    long duration = session.endEvent(action);
    trackEvent("__DURA__", action, String.valueOf(duration), dataLength, null, false);
  }

  /**
   * Page views and page stays share the __PAGEVIEW__ category and are told apart by value 2.0 and
   * 3.0; any caller values are added before the numbered slots 2, 3 and 4.
   */
  final void trackPageView(String pageName, String framePageName, Map values)
  {
    // Dispatch is rescheduled only after smartInitialize has run and the session asks for it.
    if ((initStatus == 0) && (session.shouldAddSessionVisit()))
    {
      scheduleDispatch();
    }
    session.onPageResume(pageName);
    ParamMap eventParams = new ParamMap();
    if (values != null) {
      eventParams.putExtras(values);
    }
    eventParams.put(2, "PAGE_QUEUE_NO", String.valueOf(session.getPageViews()));
    if (framePageName != null)
      eventParams.put(3, "FRAME_PAGE", framePageName);
    eventParams.put(4, "USER_ACTION_QUEUE_NO", String.valueOf(session.getSessionEvents()));
    trackEvent("__PAGEVIEW__", pageName, null, 2.0D, eventParams, false);
  }

  final void trackPageStay(String pageName, String framePageName, Map values)
  {
    ParamMap eventParams = new ParamMap();
    if (values != null) {
      eventParams.putExtras(values);
    }
    // Slot 1 is keyed by the page name itself and holds the duration the session reports for that
    // page.
    eventParams.put(1, pageName, String.valueOf(session.getPageDuration(pageName)));
    eventParams.put(2, "PAGE_QUEUE_NO", String.valueOf(session.getPageViews()));
    if (framePageName != null)
      eventParams.put(3, "FRAME_PAGE", framePageName);
    trackEvent("__PAGEVIEW__", pageName, null, 3.0D, eventParams, false);
  }

  final void trackUserAction(String action, String label, Map values)
  {
    // Incremented before it is read, so the queue number sent counts this action.
    session.incrementSessionEvents();
    ParamMap eventParams = new ParamMap();
    if (values != null) {
      eventParams.putExtras(values);
    }
    eventParams.put(4, "USER_ACTION_QUEUE_NO", String.valueOf(session.getSessionEvents()));
    trackEvent("__NEWUA__", action, label, 4.0D, eventParams, false);
  }

  /**
   * Level 1 makes reportThrowable queue the event instead of running it on the calling thread.
   */
  final void trackException(Throwable throwable)
  {
    reportThrowable(throwable, 1);
  }

  /**
   * Once the due check passes, the time is marked right after queuing, so the slot is used even if
   * the task later fails; needPermit becomes the task's flag for including system apps.
   */
  final void trackInstalledApps(boolean needPermit)
  {
    if (!com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isInstalledAppDue())
    {
      Logger.warn("trackInstalledApps only can be invoked once per day.");
      return;
    }

    TaskHandler.getInstance().submit(0, new InstalledAppsTask(TrackerCore.getInstance(), needPermit));
    com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().markInstalledTime();
  }

  /**
   * The permission is checked before the due time, so a missing permission does not use up the
   * slot; the time is marked when the task is queued.
   */
  final void trackAppUsage()
  {
    if (!Utils.hasPermission(this.context, "android.permission.PACKAGE_USAGE_STATS"))
    {
      Logger.error("has no permission of tracking usage data.");
      return;
    }

    if (!com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isAppUsageDue())
    {
      Logger.error("trackAppUsageData only can be invoked once per 12 hours.");
      return;
    }

    TaskHandler.getInstance().submit(0, new AppUsageTask(TrackerCore.getInstance()));
    com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().markAppUsageTime();
  }

  final void setAppProperty(String value, String type)
  {
    ConfigManager.getInstance().setUserId(value, type);
  }

  final void setAppToken(String appToken)
  {
    ConfigManager.getInstance().setAppToken(appToken);
  }

  final void setLocalServerUrl(String url)
  {
    ConfigManager.getInstance().setUrlOverride(url);
  }

  final void setAppChannel(String channel)
  {
    ConfigManager.getInstance().setChannel(channel);
  }

  final void setAppVersionName(String versionName)
  {
    ConfigManager.getInstance().setAppVersionName(versionName);
  }

  final void setAppVersionCode(int versionCode)
  {
    ConfigManager.getInstance().setAppVersionCode(versionCode);
  }

  /**
   * Returns -1 before the session starts, otherwise the sum of stored LV0 and LV1 events.
   */
  final int getEventCount()
  {
    if (!session.isSessionStarted()) {
      Logger.error("analytics sdk need initialize first");
      return -1;
    }

    int i = eventQueue.countEvents(Level.LV0);
    int j = eventQueue.countEvents(Level.LV1);
    Logger2.info("AnalyticsTracker", "num1: " + i);
    Logger2.info("AnalyticsTracker", "num2: " + j);
    return i + j;
  }

  /**
   * Queues one upload task per level, LV0 then LV1, both with the same now flag.
   */
  final void dispatch(boolean now)
  {
    if (!session.isSessionStarted()) {
      Logger.error("analytics sdk need initialize first");
      return;
    }

    TaskHandler.getInstance().submit(2, taskBuilder.newLevelUploadTask(Level.LV0, now));
    TaskHandler.getInstance().submit(2, taskBuilder.newLevelUploadTask(Level.LV1, now));
  }

  final void updateOnlineConfiguration(boolean force)
  {
    // When offline nothing is queued and the force request is dropped.
    if (NetworkState.isNetworkAvailable())
      TaskHandler.getInstance().submit(0, new AppOnlineConfigTask(force));
    else
      Logger.warn("network is offline");
  }

  final Object getConfig(String key)
  {
    return com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getAppConfigValue(key);
  }

  final long getOnlineConfigurationUpdateTime()
  {
    return com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getAppLastUpdateTime();
  }

  /**
   * Uses its own thread rather than TaskHandler; with standAlone false it starts only when the
   * second configuration lists at least one other app.
   */
  final void uploadEvents(boolean standAlone)
  {
    if (NetworkState.isNetworkAvailable()) {
      if (standAlone)
        new Thread(new DispatchOtherAppDataTask(this.context, true)).start();
      else if ((com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getOtherAppInfos() != null) && (com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getOtherAppInfos().size() > 0))
        new Thread(new DispatchOtherAppDataTask(this.context, false)).start();
    } else {
      Logger.info("network is offline");
    }
  }

  /**
   * The previous default handler is kept inside CrashHandler so crashes still reach it after being
   * recorded.
   */
  private void installExceptionHandler()
  {
    if (!session.isSessionStarted()) {
      Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TrackerCore.getInstance(), defaultHandler));
    }
  }

  /**
   * Runs for each asynchronous tracked event; it queues statistics or an online-configuration
   * refresh only when the network is up and the server configuration says each is due.
   */
  private void sendStartupEvents()
  {
    if (NetworkState.isNetworkAvailable())
    {
      if (this.serverConfig.isUpdateDue()) {
        TaskHandler.getInstance().submit(2, new EventStatistics());
      }
      if (this.serverConfig.isAppUpdateDue()) {
        TaskHandler.getInstance().submit(0, new AppOnlineConfigTask(false));
      }
    }
  }

  /**
   * Rejected events clear pendingParams. pendingParams are used only when no map was passed, so an
   * explicit map leaves them waiting for a later event.
   */
  private void dispatchEvent(String category, String action, String label, double value, Level priority, ParamMap paramMap, boolean sync)
  {
    if (!serverConfig.isSdkEnabled()) {
      clearParams();
      Logger.warn("server config analytics sdk disabled");
      return;
    }

    if (!Event.check(category, action, value)) {
      clearParams();
      return;
    }

    ParamMap eventParams = null;
    if (paramMap == null) {
      if (!pendingParams.isEmpty()) {
        eventParams = pendingParams.copy();
        clearParams();
      }
    }
    else {
      eventParams = paramMap.copy();
    }

    // A level from Utils.parseLevel wins; only when it returns null is the level looked up by
    // category and action in the server configuration.
    if ((priority = Utils.parseLevel(category, priority)) == null) {
      priority = serverConfig.findAppEntry(category, action);
    }

    // In debug mode both OS version strings are added, creating a map if the event had none.
    if (VersionInfo.getDebug()) {
      if (eventParams == null) {
        eventParams = new ParamMap();
      }

      eventParams.putExtra("interOsVersion", VersionInfo.getInternalVersion());
      eventParams.putExtra("extOsVersion", VersionInfo.getDisplayVersion());
    }

    ConfigManager configManager = ConfigManager.getInstance();
    // Limits are 128 characters for category and action and 5120 for the label; longer values are
    // cut, shorter ones pass unchanged.
    category = truncate(category, 128);
    action = truncate(action, 128);
    label = truncate(label, 5120);
    Event event = new Event(this.context.getPackageName(), configManager.getAppToken(), category, action, label, value,
        configManager.getUserId(), configManager.getUserIdClass(), priority, eventParams);
    if (Logger2.isDebugEnabled()) {
      Logger2.debug("AnalyticsTrackerPass", "category = " + category + " action = " + action);
    }

    Runnable eventTask = taskBuilder.newEventTask(event, false);
    // A synchronous call runs the task on the caller's thread, which is how a crash is recorded
    // before CrashHandler passes it on.
    if (sync)
      eventTask.run();
    else
      TaskHandler.getInstance().submit(1, eventTask);
  }

  /**
   * Skipped unless the configuration asks for an initial event; a disabled server takes precedence
   * over the not-started message.
   */
  private void sendInitialEvent()
  {
    if (!ConfigManager.getInstance().isInitialEvent()) {
      return;
    }
    if ((!session.isSessionStarted()) || (!this.serverConfig.isSdkEnabled()))
    {
      if (!this.serverConfig.isSdkEnabled()) {
        Logger.warn("server config analytics sdk disabled");
        return;
      }
      Logger.error("analytics sdk need initialize first");
      return;
    }

    Logger.info("trackInitialEvent: category=__INITIAL__");
    TaskHandler.getInstance().submit(1, taskBuilder.newInitialTask(this.context));
  }

  /**
   * Only levels 0 and 1 are reported; others are dropped, and a null throwable is only logged. The
   * innermost cause is reported: its class name becomes the action, and its message plus one line
   * per stack frame becomes the label. Example: a RuntimeException wrapping an IOException is
   * reported as java.io.IOException. A null message is appended as the text "null". Level 0 sends
   * synchronously and level 1 is queued.
   */
  final void reportThrowable(Throwable throwable, int level)
  {
    if ((throwable != null) && ((level == 0) || (level == 1))) {
      // report the root cause only
      Throwable rootCause = throwable;
      while ((rootCause != null) && (rootCause.getCause() != null)) {
        rootCause = rootCause.getCause();
      }
      if (rootCause == null) {
        return;
      }
      String className = rootCause.getClass().getName();
      String message = rootCause.getMessage();
      if ((className == null) || (className.length() == 0)) {
        return;
      }
      StringBuilder builder = new StringBuilder(4096);
      builder.append(message).append("\n");
      StackTraceElement[] stackTrace = rootCause.getStackTrace();
      int i = stackTrace.length; for (int j = 0; j < i; j++) { StackTraceElement element = stackTrace[j];
        builder.append(element.getClassName()).append(".").append(element.getMethodName()).append("() ").append(element.getFileName()).append(":").append(element.getLineNumber()).append("\n");
      }
      message = builder.toString();
      // The label is capped at 4096 characters here, below the 5120 limit dispatchEvent applies,
      // so that later cut does not change these labels.
      if (message.length() >= 4096) {
        message = message.substring(0, 4096);
      }
      trackEventInternal("__THROWABLE__", className, message, level, Level.LV0, null, level == 0);
    } else {
      if (throwable == null)
        Logger.error("throwable is null");
    }
  }

  /**
   * Resets the stored session visits at once, queues a DispatchTask that calls addSessionVisits on
   * the store, then starts a new session in AppSessionManager.
   */
  private void scheduleDispatch()
  {
    eventQueue.resetSessionVisits();
    TaskHandler.getInstance().submit(3, new DispatchTask(this));
    session.startSession();
  }

  /**
   * The value waits in pendingParams until the next event sent without its own map.
   */
  final void putParam(int propType, String key, String value)
  {
    pendingParams.put(propType, key, value);
  }

  private void clearParams() {
    pendingParams.clear();
  }

  /**
   * Null passes through unchanged; if the cut throws, the original value is returned.
   */
  private String truncate(String value, int maxLength) {
    try {
      if ((value != null) && (value.length() > maxLength)) {
        Logger2.error("AnalyticsTracker", "Each length of parameters value should less than 128 character, or will be CUT");

        value = value.substring(0, maxLength);
      }
    }
    catch (Exception e) {
    }
    return value;
  }
}
