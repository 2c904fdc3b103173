/*
 * Reports foreground play time as heartbeat events. start schedules a HeartbeatTask on a fresh
 * Timer every 10 seconds. A tick counts only while the screen is on and this app's package owns
 * the top task, and it sends a __HB__ event once the counted seconds reach the current interval.
 * The server id and level sent with each event are static, shared by all instances and written by
 * GameRole's setters.
 */
package com.lenovo.lps.gamesdk.task;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public final class ForegroundMonitor {

	public final class HeartbeatTask extends TimerTask {

		@Override
		public final void run() {
			try {
				// Lowers the Timer thread's priority, which stays lowered for later ticks on the
				// same thread.
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				if (!ForegroundMonitor.this.powerManager.isScreenOn()) {
					return;
				}
				// If the task list is empty or the lookup throws, the catch below logs it and the
				// tick is skipped without counting.
				ComponentName cn = ForegroundMonitor.this.activityManager.getRunningTasks(1).get(0).topActivity;
				if (cn.getPackageName() == null || !cn.getPackageName().equals(ForegroundMonitor.this.context.getPackageName())) {
					return;
				}
				HeartbeatTask heartbeatTask = this;
				// Trace from start: tick 1 has elapsed 0 < 10, so elapsed becomes 10. Tick 2
				// reports value 10 with Dura 10, resets, then adds 10. The next report waits for
				// 20, giving Dura 30; later intervals are 30, 60 and 180.
				if (heartbeatTask.elapsed >= heartbeatTask.getIntervalSeconds()) {
					heartbeatTask.intervalIndex++;
					heartbeatTask.totalDuration += heartbeatTask.elapsed;

				    ParamMap params = new ParamMap(); 
					params.put(1, "Dura", String.valueOf(heartbeatTask.totalDuration));
					params.put(3, "Svr", serverId);
					params.put(4, "Lv", String.valueOf(level));
					AnalyticsTracker.getInstance().trackEvent("__HB__", "Dura", null, heartbeatTask.elapsed, params);

					// Resetting before the add below means the current tick counts toward the next
					// interval.
					heartbeatTask.elapsed = 0;
				}
				heartbeatTask.elapsed += 10;
			} catch (Exception excp) {
				Logger2.logError("ForegroundMonitor", excp.getMessage(), excp);
			}
		}

		/**
		 * intervalIndex counts reports sent and picks the next interval. elapsed holds seconds
		 * since the last report, and totalDuration sums all reported seconds.
		 */
		private int intervalIndex = 0;
		private int elapsed = 0;
		private long totalDuration = 0;

		// The first reports come at growing intervals, later ones follow the server setting.
		private int getIntervalSeconds() {
			int configuredInterval = ServerConfigStorage.getInstance().getHeartbeatInterval();
			switch (this.intervalIndex) {
			case 0:
				return 10;
			case 1:
				return 20;
			case 2:
				return 30;
			case 3:
				return 60;
			case 4:
				return 180;
			}
			return configuredInterval;
		}
	}

	public final void start() {
		// Cancelling any earlier Timer leaves one heartbeat per instance. The new task starts its
		// counts from zero.
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = new Timer();
		try {
			this.timer.scheduleAtFixedRate(new HeartbeatTask(), 0, 10000);
		} catch (Exception excp) {
			Logger2.logError("ForegroundMonitor", excp.getMessage(), excp);
		}
	}

	public ForegroundMonitor(Context context) {
		this.context = context;
		this.powerManager = ((PowerManager) context.getSystemService("power"));
		this.activityManager = ((ActivityManager) context.getSystemService("activity"));
	}
	

	private Context context;
	private Timer timer;
	private ActivityManager activityManager;
	private PowerManager powerManager;
	private static int level;
	private static String serverId = "";

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static void setServerId(String newServerId) {
		serverId = newServerId;
	}
	
}
