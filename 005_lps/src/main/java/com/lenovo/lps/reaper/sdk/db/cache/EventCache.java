/*
 * Holds the process-wide buffer of events waiting to be stored: cacheEvent appends an event and
 * stamps it with fixed device extras, and flushEvents writes the whole buffer to the event table
 * in one transaction, then empties it. Callers decide when to flush with isCacheFull,
 * isHighPriority, isFlushDue and isStoreFull, which compare buffer size, stored row count and
 * elapsed time against ConfigManager values. setDbManager must be given an opened DbManager before
 * flushEvents or isStoreFull runs.
 */
package com.lenovo.lps.reaper.sdk.db.cache;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.VersionInfo;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EventCache {
	/**
	 * Created eagerly, so initExtras reads the configuration once, when the class loads.
	 */
	private static EventCache instance = new EventCache();
	private DbManager dbManager;
	private ConfigManager config = ConfigManager.getInstance();
	private List pendingEvents = new ArrayList();
	private HashMap extras = new HashMap();

	private EventCache() {
		initExtras();
	}

	public static EventCache getInstance() {
		return instance;
	}

	// update cache: add event to cache
	public synchronized void cacheEvent(Event event) {
		pendingEvents.add(event);
		// Every event receives entries from the same shared extras map.
		attachExtras(event);
	}

	// update cache: check cache status
	public synchronized boolean isCacheFull() {
		// Full once the buffer reaches the configured size: with a size of 10, the tenth pending
		// event makes this true.
		return config.getEventCacheSize() <= pendingEvents.size();
	}

	// update cache: check event priority
	public synchronized boolean isHighPriority(Event event) {
		return event.getPriority().ordinal() == Level.LV0.ordinal();
	}

	// update cache: flush cache events
	public synchronized boolean flushEvents() {
		if (isPendingEmpty()) {
			Logger2.info("EventCache", "event has been flushed!");
			return false;
		}
		dbManager.getEventDao().insertOrReplaceInTx(pendingEvents);
		// Cleared only after the write returns, so if the insert throws, the events stay pending
		// for a later flush.
		pendingEvents.clear();
		return true;
	}

	// save cache: check database status
	public synchronized boolean isStoreFull() {
		return dbManager.countEvents() >= ConfigManager.getInstance().getDbStorageNum();
	}

	// save cache
	public synchronized void clearPending() {
		pendingEvents.clear();
	}

	// save cache
	public synchronized void setDbManager(DbManager dbManager) {
		this.dbManager = dbManager;
	}

	// schedule: get status
	public synchronized boolean isFlushDue() {
		// Due when the time since the last mark is at least the interval: interval 60000 ms,
		// marked at 1000, now 61000 gives 60000 ≥ 60000, true.
		return ConfigManager.getInstance().getFlushInterval() <= System.currentTimeMillis() - ConfigManager.getInstance().getFlushTime();
	}

	// schedule: update status
	public synchronized void resetFlushTimer() {
		ConfigManager.getInstance().markFlushTime();
	}

	/**
	 * Not synchronized itself; flushEvents calls it while already holding the lock.
	 */
	public boolean isPendingEmpty() {
		return pendingEvents.size() == 0;
	}

	private void initExtras() {
		String slot0 = ConfigManager.getInstance().getLenovoSn2();
		if (!TextUtils.isEmpty(slot0)) {
			extras.put("padSn_sdk", slot0);
		}
		// The subscriber ID and IMEI are added only in debug builds, and only when non-empty.
		if (VersionInfo.getDebug()) {
			String slot1 = ConfigManager.getInstance().getSubscriberIdSlot1();
			if (!TextUtils.isEmpty(slot1)) {
				extras.put("Imsi2_sdk", slot1);
			}
			if (!TextUtils.isEmpty(ConfigManager.getInstance().getImei())) {
				extras.put("Imei1_sdk", ConfigManager.getInstance().getImei());
			}
		}		
	}

	private void attachExtras(Event event) {
		ParamMap paramMap = event.getParamMap();
		if (paramMap == null) {
			paramMap = new ParamMap();
			event.setParamMap(paramMap);
		}
		paramMap.putExtras(extras);
	}
}
