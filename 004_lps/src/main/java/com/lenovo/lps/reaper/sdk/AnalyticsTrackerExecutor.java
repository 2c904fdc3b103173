/*
 * Receives analytics calls, screens them against initialization and online-config checks, and
 * turns them into tasks that run on the shared TaskScheduler or inline. The single instance keeps
 * the application context plus the storage and task factory that the builder creates during
 * initialization. initialize(Context) or smartInitialize must run first; until sessionTracker.b()
 * returns true, most tracking methods only log and return. Page, duration, user-action, crash and
 * app-list reports all go through trackEvent, which may queue config tasks and then has
 * addEventTask build an AnalyticsEvent. Parameters stored with setParam ride along on the next
 * event that supplies none of its own.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.gamesdk.GameTracker;
import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.localconfig.LocalConfig;
import com.lenovo.lps.reaper.sdk.serverconfig.OnlineConfigManager;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.task.SendConfigTask;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskScheduler;
import com.lenovo.lps.reaper.sdk.task.UpdateOnlineConfigTask;
import com.lenovo.lps.reaper.sdk.util.AnalyticsLog;
import com.lenovo.lps.reaper.sdk.util.ConfigGates;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.InitMode;
import com.lenovo.lps.reaper.sdk.util.SessionTracker;
import com.lenovo.lps.reaper.sdk.util.TimeSpan;
import com.lenovo.lps.reaper.sdk.util.TrackingGate;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * AnalyticsTracker的执行者, 接收AnalyticsTracker传来的调用, 委托各组件进行执行.
 * </p>
 *
 */
public final class AnalyticsTrackerExecutor {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one
     * executor and its state.
     */
    private final static AnalyticsTrackerExecutor instance = new AnalyticsTrackerExecutor();

    /**
     * Taken once in the constructor; initialize() has it build the components, and postInitialize
     * then reads the storage and factory back from it.
     */
    private final AnalyticsTrackerBuilder builder;

    /**
     * Null until postInitialize runs; countEvent and dispatch check sessionTracker.b() before they
     * touch it.
     */
    private EventStorage eventStorage;

    /**
     * 常规初始化
     */
    private InitMode initMode = InitMode.Normal;

    /**
     * 手动设置的附加参数
     */
    private ParamMap extraParams = new ParamMap();

    /**
     * 会话管理器
     */
    private final SessionTracker sessionTracker = SessionTracker.a();

    private Context context;

    private TaskFactory taskFactory;

    private OnlineConfigManager onlineConfig = OnlineConfigManager.a();

    /**
     * Created and started by whichever initialization call first finds it null, so repeated calls
     * never start a second monitor.
     */
    private com.lenovo.lps.gamesdk.task.ForegroundMonitor gameTracker;

    private AnalyticsTrackerExecutor() {
        builder = AnalyticsTrackerBuilder.getInstance();
    }

    static AnalyticsTrackerExecutor getInstance() {
        return instance;
    }

    /**
     * 智能初始化方式
     *
     * @param context 上下文
     */
    final void smartInitialize(Context context) {
        // The application context is stored rather than the caller's context. The monitor and
        // GameTracker below still receive the context exactly as passed.
        this.context = context.getApplicationContext();
        this.initMode = InitMode.Smart;
        // No early-exit check here: initialize() returns at once if setup is already done, but
        // addSessionVisits and trackInitial still run on every smartInitialize call.
        initialize();

        addSessionVisits();
        trackInitial();
        if (this.gameTracker == null) {
            this.gameTracker = new com.lenovo.lps.gamesdk.task.ForegroundMonitor(context);
            this.gameTracker.start();
            //初始化游戏统计上下文
            GameTracker.setContext(context);
        }
    }

    final void initialize(Context context) {
        // Once sessionTracker.b() is true this call does nothing, not even the game-monitor setup
        // below.
        if (SessionTracker.a().b()) {
            AnalyticsLog.c("AnalyticsTracker is Initialized, no need more.");
            return;
        }
        this.context = context.getApplicationContext();
        // In Smart mode the setup steps are skipped and only the foreground monitor is ensured.
        if (initMode == InitMode.Normal) {
            initialize();
            addSessionVisits();
            trackInitial();
        }
        if (this.gameTracker == null) {
            this.gameTracker = new com.lenovo.lps.gamesdk.task.ForegroundMonitor(context);
            this.gameTracker.start();
            //初始化游戏统计上下文
            GameTracker.setContext(context);
        }
    }

    /**
     * <p>
     * 完成一些初始化的动作, 只在调用initialize或者smartInitialize时被调用.
     * </p>
     */
    private synchronized void initialize() {
        try {
            // Combined with synchronized, this check turns concurrent or repeated calls into
            // no-ops once setup has completed.
            if (sessionTracker.b()) {
                return;
            }
            AnalyticsLog.c("AnalyticsTracker is Initializing...");
            // 构造各个组件
            builder.initialize(this.context);

            // 组件之间的联系
            postInitialize();

            setPriorities();
            setUncaughtExceptionHandler();
            sessionTracker.i();

            AnalyticsLog.c("AnalyticsTracker is Initialized...");
        } catch (Exception e) {
            Log.e("GameSDKFramework",
                    new StringBuilder("some error occured when initital AnalyticsTracker. ").append(e.getMessage())
                            .toString());
            AnalyticsLog.a(e.getMessage(), e);
        }
    }

    private void setPriorities() {
        // Gives every page-view event priority 1 through the online config manager; "#Ignore#" is
        // passed as the action.
        setPriority("__PAGEVIEW__", "#Ignore#", 1);
    }

    private void postInitialize() {
        eventStorage = builder.getEventStorage();
        taskFactory = builder.getTaskFactory();
    }

    /**
     * trackEvent
     * <p>
     * 记录一般事件. 未初始化时清空附加参数并返回; 非立即执行时先添加获取在线配置的任务.
     * </p>
     *
     * @param category
     * @param action
     * @param label
     * @param value
     * @param params
     * @param ignore 为true时立即执行记录任务
     */
    final void trackEvent(String category, String action, String label, double value,
                          ParamMap params, boolean ignore) {
        // Pending extra params are discarded here so they cannot attach themselves to a later
        // event.
        if (!sessionTracker.b()) {
            Log.e("GameSDKFramework", "AnalyticsTracker is not initialize.");
            clearParam();
            return;
        }

        // ignore=true is used by the crash path: it skips config tasks, and addEventTask then runs
        // the event task inline instead of queueing it.
        if (!ignore) {
            addCfgTask();
        }

        addEventTask(category, action, label, value, params, ignore);

    }

    /**
     * trackEvent
     * <p>
     * 网络通道探测日志
     * </p>
     *
     * @param url
     * @param tg
     */
    final void trackNetworkDetectEvent(String url, TrackingGate tg) {
        // Needs both checks to pass, the same pair trackInitial uses; otherwise nothing is queued.
        if (!sessionTracker.b() || !onlineConfig.f()) {
            Log.e("GameSDKFramework", "AnalyticsTracker is not initialize or ready for tracking event.");
            return;
        }
        // 网络通道探测日志
        Runnable event = taskFactory.a(url, tg);
        // Queued on scheduler slot 1, the same slot that ordinary event tasks use.
        TaskScheduler.a().a(1, event);
    }

    final void trackEventDuration(String eventId, long milliseconds) {
        // Duration events use category "__DURA__", the event id as action and the milliseconds as
        // label text; for example, 1500 ms gives label "1500" and value -1.0.
        trackEvent("__DURA__", eventId,
                String.valueOf(milliseconds), -1.0, null, false);
    }

    final void trackEventDuration(String eventId, double value, long milliseconds) {
        trackEvent("__DURA__", eventId,
                String.valueOf(milliseconds), value, null, false);
    }

    final void trackEventBegin(String eventId) {
        // Pairs with trackEventEnd, which uses sessionTracker.d(eventId) for the same id as its
        // label.
        sessionTracker.c(eventId);
    }

    final void trackEventEnd(String eventId) {
        trackEvent("__DURA__", eventId,
                String.valueOf(sessionTracker.d(eventId)), -1.0, null, false);
    }

    final void trackEventEnd(String eventId, double value) {
        trackEvent("__DURA__", eventId,
                String.valueOf(sessionTracker.d(eventId)), value, null, false);
    }

    final void trackResume(String activityLabel, String activityFrame, Map<String, String> pageParams) {
        // In Smart mode, when sessionTracker.g() returns true, a session-visit round is added
        // before this page view is recorded.
        if (initMode == InitMode.Smart && sessionTracker.g()) {
            addSessionVisits();
        }

        sessionTracker.a(activityLabel);
        ParamMap params = new ParamMap();
        if (pageParams != null) {
            params.putExtras(pageParams);
        }
        // Position 2 holds the page queue number and position 4 the user-action queue number, both
        // read from sessionTracker as text.
        params.put(2, "PAGE_QUEUE_NO",
                String.valueOf(sessionTracker.d()));
        if (activityFrame != null) {
            params.put(3, "FRAME_PAGE", activityFrame);
        }
        params.put(4, "USER_ACTION_QUEUE_NO",
                String.valueOf(sessionTracker.e()));
        // Value 2.0 marks a resume; pause uses 3.0 under the same "__PAGEVIEW__" category, which
        // setPriorities gave priority 1.
        trackEvent("__PAGEVIEW__", activityLabel, null, 2.0, params, false);
    }

    final void trackPause(String activityLabel, String activityFrame, Map<String, String> pageParams) {
        ParamMap params = new ParamMap();
        if (pageParams != null) {
            params.putExtras(pageParams);
        }
        // Pause uses the activity label itself as the key at position 1, with the text of
        // sessionTracker.b(activityLabel) as its value.
        params.put(1, activityLabel, String.valueOf(sessionTracker.b(activityLabel)));
        params.put(2, "PAGE_QUEUE_NO",
                String.valueOf(sessionTracker.d()));
        if (activityFrame != null) {
            params.put(3, "FRAME_PAGE", activityFrame);
        }
        trackEvent("__PAGEVIEW__", activityLabel, null, 3.0, params, false);
    }

    final void trackUserAction(String targetId, String targetPage, Map<String, String> pageParams) {
        // f() is called before e() is read, so any change it makes shows up in the queue number
        // recorded at position 4.
        sessionTracker.f();
        ParamMap params = new ParamMap();
        if (pageParams != null) {
            params.putExtras(pageParams);
        }
        params.put(4, "USER_ACTION_QUEUE_NO",
                String.valueOf(sessionTracker.e()));
        trackEvent("__NEWUA__", targetId, targetPage, 4.0, params, false);
    }

    final void trackThrowable(Throwable throwable) {
        // The public path uses flag 1, so the event is queued. The uncaught-exception handler uses
        // flag 0 instead.
        trackThrowable(throwable, 1);
    }

    final void trackInstalledApps(boolean includeSysApps) {
        addTrackInstalledAppTask(includeSysApps);
    }

    final void setUserId(String userId, String source) {
        LocalConfig.a().b(userId, source);
        // The id goes to TimeSpan only for this one source string and only when it is non-empty.
        if (source.equals("LenovoID") && (userId != null && userId.length() > 0)) {
            TimeSpan.LenovoIdTracker.a(userId);
        }
    }

    final String getApplicationToken() {
        return LocalConfig.a().e();
    }

    final String getChannel() {
        return LocalConfig.a().f();
    }

    final void setAppToken(String token) {
        LocalConfig.a().a(token);
    }

    final void setAppChannel(String channel) {
        LocalConfig.a().b(channel);
    }

    final void setAppVersionName(String version) {
        LocalConfig.a().c(version);
    }

    final void setAppVersionCode(int versionCode) {
        LocalConfig.a().a(versionCode);
    }

    final int countEvent() {
        if (!sessionTracker.b()) {
            Log.e("GameSDKFramework", "AnalyticsTracker is not initialize.");
            return -1;
        }

        // Adds the LV0 and LV1 counts. The -1 returned above lets callers tell "not initialized"
        // apart from zero stored events.
        return eventStorage.b(EventLevel.EventPriority.LV0) + eventStorage.b(EventLevel.EventPriority.LV1);
    }

    final void dispatch() {
        if (!sessionTracker.b()) {
            Log.e("GameSDKFramework", "AnalyticsTracker is not initialize.");
            return;
        }
        //先发送LV0
        Runnable event = taskFactory.a(EventLevel.EventPriority.LV0);
        TaskScheduler.a().a(2, event);

        //再发送LV1
        event = taskFactory.a(EventLevel.EventPriority.LV1);
        TaskScheduler.a().a(2, event);
    }


    /**
     * 在线配置更新。
     */
    final void updateOnlineConfiguration(boolean force) {
        // When the gate is closed the request is silently ignored; force is passed through to the
        // task unchanged.
        if (ConfigGates.OnlineConfigGate.a()) {
            TaskScheduler.a().a(0,
                    new UpdateOnlineConfigTask(force));
        }
    }

    final Object getOnlineConfiguration(String key) {
        return OnlineConfigManager.a().a(key);
    }

    final long getOnlineConfigurationUpdateTimeInMills() {
        return OnlineConfigManager.a().d();
    }

    /**
     * 设置优先级
     *
     * @param category
     * @param action
     * @param priority
     */
    final void setPriority(String category, String action, int priority) {
        // The priority is held by the OnlineConfigManager singleton and read back by
        // onlineConfig.a(category, action) in addEventTask.
        OnlineConfigManager.a().a(category, action, priority);
    }

    private void setUncaughtExceptionHandler() {
        // Only installs the handler while the session is not yet marked initialized.
        // Initialization sets that mark only after the handler is installed, so on the first run
        // the handler is installed once.
        if (!sessionTracker.b()) {
            // The previous default handler is captured first, so each crash is recorded and then
            // passed on to it.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread
                    .getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // Flag 0 makes trackEvent run the event task on the crashing thread before
                    // handing over to the previous handler.
                    trackThrowable(throwable, 0);
                    defaultHandler.uncaughtException(thread, throwable);
                }
            });
        }
    }

    private String combinePermissions(PackageInfo packageInfo) {

        // Returns null when the package requests no permissions; that null becomes the event
        // label.
        if (packageInfo.requestedPermissions == null) {
            return null;
        }

        String[] permissions = packageInfo.requestedPermissions;
        StringBuilder permString = new StringBuilder(400);
        int permCount = 20;
        // Takes the smaller of 20 and the array length; for example, 35 permissions gives 20 and 3
        // gives 3.
        permCount = permCount < permissions.length ? 20 : permissions.length;
        // 最多发送前20个权限
        for (int i = 0; i < permCount; i++) {
            permString.append(permissions[i]).append(",");
        }
        // Drops the trailing comma; for example, "a,b," becomes "a,b".
        return permString.substring(0, permString.length() - 1);
    }

    /**
     * 添加获取在线配置的任务
     */
    private void addCfgTask() {
        // Both tasks depend on the gate, and each is added to slot 0 only when its own
        // onlineConfig check returns true.
        if (ConfigGates.OnlineConfigGate.a()) {
            if (onlineConfig.b()) {
                TaskScheduler.a().a(0,
                        new SendConfigTask());
            }
            if (onlineConfig.c()) {
                TaskScheduler.a().a(0,
                        new UpdateOnlineConfigTask(false));
            }
        }

    }

    /**
     * 添加一个记录事件的任务
     *
     * @param category
     * @param action
     * @param label
     * @param value
     */
    private void addEventTask(String category, String action, String label,
                              double value, ParamMap params, boolean ignore) {
        // When onlineConfig.f() is false the event is dropped and pending extra params are
        // cleared.
        if (!onlineConfig.f()) {
            clearParam();
            return;
        }

        ParamMap pVal = null;
        // Explicit params win and leave pending extra params in place for a later call. With null
        // params, any pending ones are cloned into this event and then cleared.
        if (params == null) {
            if (!extraParams.isEmpty()) {
                pVal = extraParams.clone();
                clearParam();
            }
        } else {
            pVal = params.clone();
        }

        // The priority comes from online config, including any value stored earlier through
        // setPriority.
        EventLevel.EventPriority p = onlineConfig.a(category, action);

        // The first argument is the same app token that getApplicationToken returns.
        AnalyticsEvent event = new AnalyticsEvent(
                LocalConfig.a().e(), category, action, label, value,
                LocalConfig.a().E(), LocalConfig.a().F(), p, pVal);

        // When event.w() is false the event is discarded and pending params are cleared, so no
        // task is created.
        if (!event.w()) {
            clearParam();
            return;
        }

        Runnable task = taskFactory.a(event);
        // ignore runs the task on the calling thread. Otherwise it goes to scheduler slot 1.
        if (ignore) {
            task.run();
        } else {
            TaskScheduler.a().a(1, task);
        }
    }

    private void trackInitial() {
        if (!sessionTracker.b() || !onlineConfig.f()) {
            Log.e("GameSDKFramework", "AnalyticsTracker is not initialize or ready for tracking event.");
            return;
        }
        Runnable event = taskFactory.a(this.context);
        TaskScheduler.a().a(1, event);
    }

    /**
     * trackThrowable
     * 异常捕捉
     */
    private void trackThrowable(final Throwable mThrowable, int flag) {
        // Only flags 0 and 1 are accepted; any other value, or a null throwable, only logs.
        if (mThrowable != null && (flag == 0 || flag == 1)) {
            Throwable throwable = mThrowable;
            // Follows the cause chain to the root. For example, a RuntimeException wrapping an
            // IOException records the IOException's class name and its stack.
            while (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }
            String throwableName = throwable.getClass().getName();
            String description = throwable.getMessage();
            if (throwableName != null && throwableName.length() != 0) {
                StringBuilder label = new StringBuilder(4096);
                // 格式为 异常信息 堆栈信息
                label.append(description).append("\n");
                StackTraceElement[] elements = throwable.getStackTrace();
                int elementCount = elements.length;
                for (int i = 0; i < elementCount; i++) {
                    StackTraceElement element = elements[i];
                    // Each frame is written as "class.method() file:line" on its own line, after
                    // the message line.
                    label.append(element.getClassName()).append(".")
                            .append(element.getMethodName()).append("() ")
                            .append(element.getFileName()).append(":")
                            .append(element.getLineNumber()).append("\n");
                }
                // 最多保留前3600个字符
                int len = label.length();
                // Long labels are cut to 3600 characters; for example, a 5000-character trace
                // keeps its first 3600.
                if (len >= 3600) {
                    len = 3600;

                }
                // The flag serves as both the event value (0.0 or 1.0) and the ignore switch,
                // which is true only for the crash path.
                trackEvent("__THROWABLE__", throwableName,
                        label.toString().substring(0, len), flag, null, flag == 0);
            }
        } else {
            Log.e("GameSDKFramework", "action of throwable event should not be null or empty. OR flag is not appropriate");
        }
    }

    private void addTrackInstalledAppTask(boolean includeSysApps) {
        // Runs on scheduler slot 0, so the package scan happens there rather than on the caller's
        // thread.
        TaskScheduler.a().a(0, new TrackInstalledAppTask(includeSysApps));
    }

    class TrackInstalledAppTask implements Runnable {

        private boolean includeAllApps = false;

        TrackInstalledAppTask(boolean includeSysApps) {
            this.includeAllApps = includeSysApps;
        }

        @Override
        public void run() {
            // GET_PERMISSIONS is requested so that requestedPermissions is filled in for
            // combinePermissions.
            List<PackageInfo> pkgInfoList = AnalyticsTrackerExecutor.this.context
                    .getPackageManager().getInstalledPackages(
                            PackageManager.GET_PERMISSIONS);

            for (PackageInfo pkgInfo : pkgInfoList) {
                try {
                    String permString = combinePermissions(pkgInfo);
                    // 仅未更新过的系统应用视为内置应用
                    boolean intied = ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
                            : false;
                    // A system app counts as built-in only if it has not been updated; an updated
                    // system app is treated like a user app.
                    if (intied) {
                        intied = ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ? false
                                : true;

                    }
                    ParamMap param = new ParamMap();
                    // Built-in apps are reported only when includeAllApps is set, with value 0.0;
                    // all other apps are always reported, with value 1.0, and the permission
                    // string as label.
                    if (intied && this.includeAllApps) {
                        String versionCode = String.valueOf(pkgInfo.versionCode);
                        param.put(1, "appVersionCode", versionCode);
                        trackEvent("__APPINFO__", pkgInfo.packageName,
                                permString, 0.0, null, false);
                    } else if (!intied) {
                        // 增加versionCode
                        String versionCode = String.valueOf(pkgInfo.versionCode);
                        param.put(1, "appVersionCode", versionCode);
                        trackEvent("__APPINFO__", pkgInfo.packageName,
                                permString, 1.0, null, false);
                    }
                } catch (Exception e) {
                    // A failure on one package is logged and the loop moves on to the next
                    // package.
                    Log.e("GameSDKFramework", new StringBuilder("TrackApp is Error. ").append(e.getMessage()).toString());
                }
            }
        }
    }


    private void addSessionVisits() {
        // eventStorage.c() runs at once on the caller's thread, eventStorage.b() is queued on slot
        // 0, and sessionTracker.h() then runs right away.
        eventStorage.c();

        TaskScheduler.a().a(0, new Runnable() {
            @Override
            public void run() {
                eventStorage.b();
            }
        });
        sessionTracker.h();
    }

    final void setParam(int page, String key, String value) {
        // page is used as the ParamMap position, so it plays the same role as the 1 to 4 positions
        // used by the page tracking methods.
        extraParams.put(page, key, value);
    }

    private void clearParam() {
        extraParams.clear();
    }
}
