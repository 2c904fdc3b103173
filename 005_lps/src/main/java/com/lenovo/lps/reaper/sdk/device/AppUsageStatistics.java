package com.lenovo.lps.reaper.sdk.device;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.List;

/**
 * Reports how long each app was in the foreground since the previous report (12 hours at most),
 * as "__APPINFO__" events of action "usage", package to milliseconds, 20 apps per event like the
 * installed-apps report.
 */
public final class AppUsageStatistics {

	private static final long SPAN = 12 * 60 * 60 * 1000L;

	private long lastReportTime;

	public void init() {
		lastReportTime = System.currentTimeMillis() - SPAN;
	}

	public void reportAppUsage(Context context) {
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		List<UsageStats> stats = usm == null ? null
				: usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, Math.max(lastReportTime, now - SPAN), now);
		lastReportTime = now;
		if (stats == null) {
			return;
		}
		ParamMap batch = new ParamMap();
		for (UsageStats s : stats) {
			if (s.getTotalTimeInForeground() <= 0) {
				continue;
			}
			batch.putExtra(s.getPackageName(), String.valueOf(s.getTotalTimeInForeground()));
			if (batch.getExtraParams().size() == 20) {
				AnalyticsTracker.getInstance().trackEvent("__APPINFO__", "usage", batch.copy());
				batch.clear();
			}
		}
		if (!batch.getExtraParams().isEmpty()) {
			AnalyticsTracker.getInstance().trackEvent("__APPINFO__", "usage", batch);
		}
	}
}
