/*
 * Singleton entry point that turns analytics calls into events and hands them to background tasks.
 * start or resume first runs initialize, which builds the event store and task factory once and
 * marks the shared TrackerState. They then open a session and record an initial event. Page,
 * frame, user-action, duration and throwable calls all go through track, which checks
 * initialization and the ServerConfigStorage settings, builds a ReaperEvent, and either runs its
 * task inline or dispatches it through TaskDispatcher. Extras staged by putExtra are shared state
 * that the next track call without explicit params consumes.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.serverconfig.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.common.EventParams;
import com.lenovo.lps.reaper.sdk.common.EventQueue;
import com.lenovo.lps.reaper.sdk.common.Logger;
import com.lenovo.lps.reaper.sdk.common.NetworkUtil;
import com.lenovo.lps.reaper.sdk.common.SessionStats;
import com.lenovo.lps.reaper.sdk.common.TrackMode;
import com.lenovo.lps.reaper.sdk.common.TrackerState;
import com.lenovo.lps.reaper.sdk.config.AppInfo;
import com.lenovo.lps.reaper.sdk.storage.EventStore;
import com.lenovo.lps.reaper.sdk.message.MsgManager;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;
import com.lenovo.lps.reaper.sdk.task.AppOnlineConfigUpdateTask;
import com.lenovo.lps.reaper.sdk.task.SyncTask;
import com.lenovo.lps.reaper.sdk.task.TaskDispatcher;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TrackTask;

import java.util.HashMap;

public final class AnalyticsTracker2 {

	private static final String LOG_TAG = "AnalyticsTracker";

	/**
	 * Created eagerly as the single instance; callers reach it through getInstance.
	 */
	private static final AnalyticsTracker2 instance = new AnalyticsTracker2();
	private final TrackerFactory factory;
	private final TrackerState state = TrackerState.getInstance();
	/**
	 * Set by initialize and null until initialization succeeds, so getQueueCount checks the
	 * initialized flag before reading it.
	 */
	EventStore dataStore;
	Context appContext;

	/**
	 * Builds the runnables for events and queue flushes; like dataStore, it exists only after
	 * initialize.
	 */
	private TaskFactory sender;
	private ServerConfigStorage serverConfig = ServerConfigStorage
			.getInstance();
	/**
	 * Normal until start switches it to Smart; in Smart mode resume skips setup and trackPageView
	 * opens new sessions itself.
	 */
	private TrackMode mode = TrackMode.Normal;
	/**
	 * Pending parameters from putExtra, consumed by the next track call that passes null params
	 * and cleared whenever track rejects an event.
	 */
	private ParamMap extras = new ParamMap();

	private AnalyticsTracker2() {
		this.factory = TrackerFactory.getInstance();
	}

	static AnalyticsTracker2 getInstance() {
		return instance;
	}

	/**
	 * Keeps the application context rather than the caller's, then initializes, opens a session
	 * and reports the stored session stats.
	 */
	final void start(Context context) {
		appContext = context.getApplicationContext();
		mode = TrackMode.Smart;
		initialize();

		startSession();
		trackInitial();
	}

	/**
	 * Repeats setup only in Normal mode; once start has set Smart mode, this just refreshes the
	 * context.
	 */
	final void resume(Context context) {
		appContext = context.getApplicationContext();
		if (mode == TrackMode.Normal) {
			initialize();
			startSession();
			trackInitial();
		}
	}

	/**
	 * Synchronized and guarded by the shared initialized flag, so repeated calls from start,
	 * resume and reportEvent build the store and task factory once. Any exception is logged and
	 * swallowed, which leaves the flag unset so a later call tries again.
	 */
	private synchronized void initialize() {
		try {
			if (state.isInitialized()) {
				return;
			}
			Logger.info(LOG_TAG, "AnalyticsTracker is Initializing.................");
			factory.init(appContext);

			dataStore = factory.createEventStore();
			sender = factory.createTaskFactory();
			if (!state.isInitialized()) {
				// Chains the new handler onto the default handler that was installed before,
				// passing both this tracker and that previous handler.
				Thread.UncaughtExceptionHandler previous = Thread
						.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
						AnalyticsTracker2.this, previous));
			}
			state.markInitialized();
			Logger.info(LOG_TAG, "AnalyticsTracker is Initialized.................");
		} catch (Exception e) {
			Log.e("AnalyticsTracker",
					"some error occured when initital AnalyticsTracker. "
							+ e.getMessage());
			Logger.error("AnalyticsTracker", e.getMessage(), e);
		}
	}

	/**
	 * When imediatly is true the built task runs on the calling thread; otherwise it is dispatched
	 * with the first argument 1.
	 */
	final void track(String type, String name, String action, double value,
			ParamMap params, boolean imediatly) {

		if (!state.isInitialized()) {
			Logger.warn(LOG_TAG, "not initialize.");
			extras.clear();
			return;
		}

		// Config refresh and pending reports only run for queued events
		if (!imediatly) {
			// Each expired check schedules its own refresh task; both checks return true
			// unconditionally while the storage's enabled flag is set.
			if (NetworkUtil.isNetworkAvailable()) {
				if (serverConfig.isSessionExpired()) {
					TaskDispatcher.getInstance().dispatch(0, new SyncTask());
				}

				if (serverConfig.isAppSessionExpired()) {
					TaskDispatcher.getInstance().dispatch(0,
							new AppOnlineConfigUpdateTask(false));
				}
			}

			if (NetworkUtil.isNetworkAvailable()) {
				MsgManager.getInstance().trySendReport();
			}
		}

		// A disabled SDK config drops the event, and extras are cleared so they do not leak into a
		// later event.
		if (!serverConfig.isConfigValid()) {
			extras.clear();
			return;
		}

		ParamMap _params;
		// Null params means the caller relies on putExtra, so a copy of the pending extras is
		// taken and the originals cleared. Explicit params are cloned and leave the pending extras
		// untouched.
		if (params == null) {
			_params = extras.clone();
			extras.clear();
		} else {
			_params = params.clone();
		}

		// The queue level comes from the server's priority rules for this type and name.
		EventQueue queue = serverConfig.getEventQueue(type, name);

		AppInfo appInfo = AppInfo.getInstance();
		ReaperEvent event = new ReaperEvent(appInfo.getAppKey(), type, name,
				action, value, appInfo.getAppVersion(), appInfo.getChannel(),
				queue, _params);

		if (!event.isValid()) {
			extras.clear();
			return;
		}

		Runnable task = sender.createReaperTask(event);

		if (imediatly) {
			task.run();
		} else {
			TaskDispatcher.getInstance().dispatch(1, task);
		}
	}

	final void trackEvent(String name, EventParams params) {
		// Unlike track, this path neither refreshes config nor sends pending reports; it only
		// needs initialization and a valid config.
		if (!state.isInitialized() || !serverConfig.isConfigValid()) {
			Logger.warn(LOG_TAG, "not read for tracking event.");
			return;
		}

		Runnable task = sender.createEventTask(name, params);
		TaskDispatcher.getInstance().dispatch(1, task);
	}

	final void trackDuration(String what, long duration) {
		// The duration travels as the action string with -1 as the value, so a duration of 1500
		// becomes action "1500".
		track("__DURA__", what, String.valueOf(duration), -1, null,
				false);
	}

	final void trackDurationWithValue(String what, double value, long duration) {
		track("__DURA__", what, String.valueOf(duration), value,
				null, false);
	}

	final void startDuration(String timer) {
		state.startTimer(timer);
	}

	final void endDuration(String timer) {
		// The elapsed time comes from the timer that startDuration started under the same name.
		track("__DURA__", timer,
				String.valueOf(state.getDuration(timer)), -1, null, false);
	}

	final void endDurationWithValue(String timer, double value) {
		track("__DURA__", timer,
				String.valueOf(state.getDuration(timer)), value, null, false);
	}

	final void trackPageView(String page, String frame, HashMap extras) {
		// In Smart mode a new session is opened here when the shared state says one is due, before
		// the page is counted.
		if (mode == TrackMode.Smart && state.shouldStartSession()) {
			startSession();
		}

		state.addPage(page);

		ParamMap params = new ParamMap();
		if (extras != null) {
			params.putExtras(extras);

		}
		// The page sequence number is read after addPage has recorded this page.
		params.put(2, "PAGE_QUEUE_NO",
				String.valueOf(state.getPageQueueNo()));

		if (frame != null) {
			params.put(3, "FRAME_PAGE", frame);
		}
		params.put(4, "USER_ACTION_QUEUE_NO",
				String.valueOf(state.getActionQueueNo()));

		// Value 2 marks a page view and the action is null; trackFrameView sends the same type
		// with value 3.
		track("__PAGEVIEW__", page, null, 2, params, false);
	}

	final void trackFrameView(String page, String frame, HashMap extras) {
		ParamMap params = new ParamMap();
		if (extras != null) {
			params.putExtras(extras);

		}
		// Slot 1 uses the page name itself as the key, with the count the shared state holds for
		// that page.
		params.put(1, page,
				String.valueOf(state.getPageCount(page)));
		params.put(2, "PAGE_QUEUE_NO",
				String.valueOf(state.getPageQueueNo()));
		if (frame != null) {
			params.put(3, "FRAME_PAGE", frame);
		}
		track("__PAGEVIEW__", page, null, 3, params, false);
	}

	final void trackUserAction(String page, String id, HashMap extras) {
		// The action counter is bumped before it is read into USER_ACTION_QUEUE_NO.
		state.addUserAction();

		ParamMap params = new ParamMap();
		if (extras != null) {
			params.putExtras(extras);

		}
		params.put(4, "USER_ACTION_QUEUE_NO",
				String.valueOf(state.getActionQueueNo()));

		track("__NEWUA__", page, id, 4, params, false);

	}

	final void trackThrowable(Throwable throwable) {
		reportThrowable(throwable, 1);
	}

	final void trackSwitch(boolean on) {
		TaskDispatcher.getInstance().dispatch(0,
				new SwitchTask(this, on));
	}

	static void setParam(String key, String value) {
		AppInfo appInfo = AppInfo.getInstance();
		appInfo.setParam(key, value);
	}

	static void setMsgListener(OnMsgListener listener) {
		MsgManager.getInstance().setMsgListener(listener);
	}

	/**
	 * Calls initialize itself instead of checking the flag, then dispatches the key and content as
	 * a TrackTask without the config check that track applies.
	 */
	final void reportEvent(String key, String content) {
		initialize();
		TaskDispatcher dispatcher = TaskDispatcher.getInstance();
		TrackTask task = new TrackTask();
		task.setKey(key);
		task.setContent(content);
		dispatcher.dispatch(1, task);
	}

	static void setUserId(String id) {
		AppInfo appInfo = AppInfo.getInstance();
		appInfo.setUserId(id);
	}

	static void setSessionId(String id) {
		AppInfo appInfo = AppInfo.getInstance();
		appInfo.setSessionId(id);
	}

	static void setDeviceId(String id) {
		AppInfo appInfo = AppInfo.getInstance();
		appInfo.setDeviceId(id);
	}

	static void setLevel(int level) {
		AppInfo appInfo = AppInfo.getInstance();
		appInfo.setLevel(level);
	}
	
	/**
	 * Returns -1 before initialization; otherwise the sum of the LV0 and LV1 store counts.
	 */
	final int getQueueCount() {
		if (!state.isInitialized()) {
			Logger.warn(LOG_TAG, "not initialize.");
			return -1;
		}

		return dataStore.getCount(EventQueue.LV0)
				+ dataStore.getCount(EventQueue.LV1);
	}

	final void sendQueued() {
		if (!state.isInitialized()) {
			Logger.warn(LOG_TAG, "not initialize.");
			return;
		}

		// Flushes both queues with separate tasks, each dispatched with the first argument 2.
		TaskDispatcher.getInstance().dispatch(2,
				sender.createQueueTask(EventQueue.LV0));
		TaskDispatcher.getInstance().dispatch(2,
				sender.createQueueTask(EventQueue.LV1));
	}

	static void setDebug(boolean enable) {
		if (NetworkUtil.isNetworkAvailable()) {
			TaskDispatcher.getInstance().dispatch(0,
					new AppOnlineConfigUpdateTask(enable));

		}

	}

	static Object getAppConfig(String key) {

		return ServerConfigStorage.getInstance().getAppConfigValue(key);
	}

	static long getConfigTimestamp() {
		return ServerConfigStorage.getInstance().getConfigTimestamp();
	}

	private void trackInitial() {
		// Missing or negative stats are reported as zero; the count becomes the action string and
		// the duration becomes the event value.
		SessionStats stats = state.loadStats(appContext);
		long count = 0;
		long duration = 0;

		if (stats != null) {
			count = stats.getCount() > 0 ? stats.getCount() : 0;
			duration = stats.getDuration() > 0 ? stats.getDuration() : 0;
		}

		track("__INITIAL__", "initial",
				String.valueOf(count), duration, null, false);
	}

	/**
	 * from becomes the event value (1 from trackThrowable); any value other than 0 or 1 is
	 * rejected.
	 */
	private void reportThrowable(Throwable throwable, int from) {
		if (throwable == null || !(from == 0 || from == 1)) {
			Log.e(LOG_TAG,
					"action of throwable event should not be null or empty. OR flag is not appropriate");
			return;
		}

		// Reports the innermost cause, so a RuntimeException wrapping an IOException is keyed by
		// the IOException class.
		while (throwable.getCause() != null) {
			throwable = throwable.getCause();
		}

		String key = throwable.getClass().getName();
		String desc = throwable.getMessage();
		if (key == null || key.length() == 0) {
			return;
		}

		// Content is the message ("null" if absent) followed by one class.method() file:line row
		// per stack frame.
		StringBuilder content = new StringBuilder(1024 * 4);

		content.append(desc).append("\n");
		final StackTraceElement[] elements = throwable.getStackTrace();
		for (StackTraceElement element : elements) {
			content.append(element.getClassName()).append(".")
					.append(element.getMethodName()).append("() ")
					.append(element.getFileName()).append(":")
					.append(element.getLineNumber()).append("\n");
		}
		String action;
		// Content of 3600 characters or more is cut to its first 3600, so a 5000-character trace
		// sends only characters 0 to 3599.
		if (content.length() >= 3600) {
			action = content.toString().substring(0, 3600);
		} else {
			action = content.toString();
		}

		track("__THROWABLE__", key, action, from, null, false);
	}

	/**
	 * The session task is queued before the local session state is reset.
	 */
	private void startSession() {
		TaskDispatcher.getInstance().dispatch(0,
				new StartSessionTask(this));
		state.resetSession();
	}

	/**
	 * Staged parameters wait in extras for the next track call made with null params.
	 */
	final void putExtra(int type, String id, String value) {
		extras.put(type, id, value);
	}

	// Comma-separated list of at most the first 20 requested permissions
	private String getRequestedPermissions(PackageInfo info) {
		if (info.requestedPermissions == null) {
			return null;
		}
		String[] permissions = info.requestedPermissions;
		StringBuilder builder = new StringBuilder(400);
		int count = 20 < permissions.length ? 20 : permissions.length;
		for (int i = 0; i < count; i++) {
			builder.append(permissions[i]).append(",");
		}
		// Drops the comma appended after the last permission.
		return builder.substring(0, builder.length() - 1);
	}

}
