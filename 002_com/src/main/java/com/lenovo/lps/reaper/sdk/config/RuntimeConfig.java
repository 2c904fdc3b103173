/*
 * Persists the times of the last report, task, flush and analysis runs in a private
 * SharedPreferences file, returning 0 for any that were never saved. initPrefs must be called
 * before any other method. Report, task and analysis times are written with commit, while the
 * flush time uses apply and is also kept in a field.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Tec Name: 运行时配置</p>
 */
public final class RuntimeConfig {
	private SharedPreferences prefs;
	private long flushTime;
	
	public final void initPrefs(Context context) {
		prefs = context.getSharedPreferences("runtime_config", 0);
	}

	public final long getReportTime() {
		return prefs.getLong("report_time", 0);
	}

	public final void saveReportTime() {
		prefs.edit().putLong("report_time", System.currentTimeMillis()).commit();
	}
	
	public final long getTaskTime() {
		return prefs.getLong("task_time", 0);
	}
	
	public final void saveTaskTime() {
		prefs.edit().putLong("task_time", System.currentTimeMillis()).commit();
	}
	
	public final long getFlushTime() {
		// 0 doubles as "not loaded", so until a flush time is saved, the preference is re-read on
		// each call.
		if (flushTime == 0) {
			flushTime = prefs.getLong("flush_time", 0);
		}
		return flushTime;
	}

	public final void saveFlushTime() {
		flushTime = System.currentTimeMillis();
		prefs.edit().putLong("flush_time", flushTime).apply();
	}

    public final void saveAnalysisTime() {
        prefs.edit().putLong("analysis_time_pre", System.currentTimeMillis()).commit();
    }

    public final long getAnalysisTime() {
        return prefs.getLong("analysis_time_pre", 0);
    }

}
