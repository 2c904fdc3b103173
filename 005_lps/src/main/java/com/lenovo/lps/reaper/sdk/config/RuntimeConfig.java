/*
 * Keeps the times of the last report, task, flush and analysis runs in a private SharedPreferences
 * file so they survive restarts, plus a send status held only in memory. init must run first,
 * because every other method uses the preferences it opens.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class RuntimeConfig {
	private SharedPreferences prefs;
	/**
	 * -1 until setSendStatus runs; it is not persisted.
	 */
	private int sendStatus = -1;
    private long flushTime = 0;
	public void init(Context context) {
		prefs = context.getSharedPreferences("runtime_config", 0);
	}
	
	public long getReportTime() {
		return prefs.getLong("report_time", 0);
	}

	public void markReportTime() {
		// commit writes before returning.
		prefs.edit().putLong("report_time", System.currentTimeMillis()).commit();
	}

	public long getTaskTime() {
		return prefs.getLong("task_time", 0);
	}

	public void markTaskTime() {
		prefs.edit().putLong("task_time", System.currentTimeMillis()).commit();
	}
	
	public long getFlushTime() {
		// A flush time marked in this instance is served from the field; otherwise the stored
		// value is returned, or 0 if it was never marked.
		if(this.flushTime == 0){
        	return prefs.getLong("flush_time", 0);
		}
		return this.flushTime;
	}

	public void markFlushTime() {
		this.flushTime = System.currentTimeMillis();
		prefs.edit().putLong("flush_time", this.flushTime).apply();
	}

	public void setSendStatus(int value) {
		sendStatus = value;
	}
	public int getSendStatus() {
		return sendStatus;
	}
	public void markAnalysisTime() {
		prefs.edit().putLong("analysis_time_pre", System.currentTimeMillis()).commit();
    }
	
	public long getAnalysisTime() {
		return prefs.getLong("analysis_time_pre", 0);
	}
}
