package com.lenovo.lps.reaper.sdk.device;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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
		long begin = Math.max(lastReportTime, now - SPAN);
		UsageEvents events = usm == null ? null : usm.queryEvents(begin, now);
		lastReportTime = now;
		if (events == null) {
			return;
		}
		// Foreground time within [begin, now] only, summed per package from the move events.
		Map<String, Long> shownSince = new HashMap<String, Long>();
		Map<String, Long> foreground = new LinkedHashMap<String, Long>();
		UsageEvents.Event event = new UsageEvents.Event();
		while (events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				shownSince.put(event.getPackageName(), event.getTimeStamp());
			} else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
				Long since = shownSince.remove(event.getPackageName());
				addTime(foreground, event.getPackageName(), event.getTimeStamp() - (since == null ? begin : since));
			}
		}
		for (Map.Entry<String, Long> shown : shownSince.entrySet()) {
			addTime(foreground, shown.getKey(), now - shown.getValue());
		}
		ParamMap batch = new ParamMap();
		for (Map.Entry<String, Long> s : foreground.entrySet()) {
			if (s.getValue() <= 0) {
				continue;
			}
			batch.putExtra(s.getKey(), String.valueOf(s.getValue()));
			if (batch.getExtraParams().size() == 20) {
				AnalyticsTracker.getInstance().trackEvent("__APPINFO__", "usage", batch.copy());
				batch.clear();
			}
		}
		if (!batch.getExtraParams().isEmpty()) {
			AnalyticsTracker.getInstance().trackEvent("__APPINFO__", "usage", batch);
		}
	}

	private static void addTime(Map<String, Long> foreground, String packageName, long millis) {
		Long sum = foreground.get(packageName);
		foreground.put(packageName, sum == null ? millis : sum + millis);
	}
}
