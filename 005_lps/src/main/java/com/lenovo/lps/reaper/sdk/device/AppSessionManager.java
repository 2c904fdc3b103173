package com.lenovo.lps.reaper.sdk.device;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.session.TrafficCounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-process session state: whether the SDK has started, the activities alive, the page and
 * user-action counters of the current visit, the open duration timers and the traffic baseline.
 */
public final class AppSessionManager {

	private static AppSessionManager instance = new AppSessionManager();

	public static AppSessionManager getInstance() {
		return instance;
	}

	private volatile boolean sessionStarted;
	private Activity currentActivity;
	private final List<Activity> activities = new ArrayList<Activity>();
	private final Map<String, Long> eventStarts = new HashMap<String, Long>();
	private final Map<String, Long> pageStarts = new HashMap<String, Long>();
	private int pageViews;
	private int sessionEvents;
	private long lastPageLeaveTime;
	private long lastRxBytes;
	private long lastTxBytes;

	private AppSessionManager() {
	}

	public boolean isSessionStarted() {
		return sessionStarted;
	}

	public void markSessionStarted() {
		sessionStarted = true;
	}

	/**
	 * A new visit: page and user-action numbering starts again.
	 */
	public synchronized void startSession() {
		pageViews = 0;
		sessionEvents = 0;
		lastPageLeaveTime = 0;
	}

	/**
	 * True once the app has stayed off its pages for longer than the server's AddSessionInterval.
	 */
	public synchronized boolean shouldAddSessionVisit() {
		return lastPageLeaveTime > 0
				&& System.currentTimeMillis() - lastPageLeaveTime >= ServerConfigStorage.getInstance().getMaxCount();
	}

	public synchronized void beginEvent(String action) {
		eventStarts.put(action, System.currentTimeMillis());
	}

	/**
	 * Milliseconds since beginEvent for the action, 0 when it was not begun.
	 */
	public synchronized long endEvent(String action) {
		Long start = eventStarts.remove(action);
		return start == null ? 0 : System.currentTimeMillis() - start;
	}

	public synchronized void onPageResume(String page) {
		pageViews++;
		pageStarts.put(page, System.currentTimeMillis());
	}

	/**
	 * Milliseconds the page has been shown since its resume; also marks the leave time.
	 */
	public synchronized long getPageDuration(String page) {
		long now = System.currentTimeMillis();
		lastPageLeaveTime = now;
		Long start = pageStarts.remove(page);
		return start == null ? 0 : now - start;
	}

	public synchronized int getPageViews() {
		return pageViews;
	}

	public synchronized int getSessionEvents() {
		return sessionEvents;
	}

	public synchronized void incrementSessionEvents() {
		sessionEvents++;
	}

	public synchronized Activity getCurrentActivity() {
		return currentActivity;
	}

	public synchronized void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Bytes this app received and sent since the previous call (since boot on the first one).
	 */
	public synchronized TrafficCounts collectTrafficDelta(Context context) {
		int uid = context.getApplicationInfo().uid;
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		TrafficCounts delta = new TrafficCounts(rx - lastRxBytes, tx - lastTxBytes);
		lastRxBytes = rx;
		lastTxBytes = tx;
		return delta;
	}
}
