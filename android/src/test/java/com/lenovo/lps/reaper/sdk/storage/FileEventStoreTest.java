/*
 * Exercises the event store on real files. open stacks a StorageFacade over a FileEventDaoImpl
 * whose FileStorage writes a named file in the app's files directory. RecordBuffer writes events
 * through that facade. A second facade opened on the same file then shows what survived a remove
 * and commit.
 */
package com.lenovo.lps.reaper.sdk.storage;

import static org.junit.Assert.assertEquals;

import com.lenovo.lps.reaper.sdk.HostTestBase;
import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.protocol.FileEventDaoImpl;
import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 009's event store (RecordBuffer, StorageFacade) over the file-backed RecordStore, in the game's
 * files directory.
 */
@RunWith(RobolectricTestRunner.class)
public class FileEventStoreTest extends HostTestBase {

	/**
	 * Each call builds a fresh stack over the same path, so a later call reads back what an
	 * earlier facade committed.
	 */
	private StorageFacade open(String name) {
		FileEventDaoImpl store = new FileEventDaoImpl();
		store.setListener(new FileStorage(new File(app.getFilesDir(), name).getPath()));
		store.setStorageMeta(new StorageIndex());
		StorageFacade facade = new StorageFacade();
		facade.setSink(store);
		facade.flush();
		return facade;
	}

	/**
	 * Every event carries the same fixed fields: timestamp 1000, category "shop", label "gold",
	 * value 3.0, level LV0, param 1 "sword" and extra "{}". Only the action differs, so the checks
	 * below tell records apart by action alone.
	 */
	private static AnalyticsEvent event(String action) {
		ParamMap params = new ParamMap();
		params.put(1, "weapon", "sword");
		return new AnalyticsEvent(1000L, 7, "GameActivity", 1, 2L, 3L, 0L, 0L, 4, "shop", action, "gold", 3.0, 0, 0,
				"c1", "r1", Level.LV0, params, "src", 0, "{}");
	}

	/** Buffered events are written, read back whole, and the reported ones stay gone on reopening. */
	@Test
	public void eventsRoundTripThroughTheFileStore() {
		// The file name is the same one that is reopened at the end; the two calls must match for
		// the reopen check to mean anything.
		StorageFacade facade = open("lenovo_reaper.db13");
		RecordBuffer.getInstance().setStorage(facade);
		RecordBuffer.getInstance().add(event("buy"));
		RecordBuffer.getInstance().add(event("sell"));
		// Flushing moves both buffered events into the facade before it is counted.
		RecordBuffer.getInstance().flush();
		assertEquals(2, facade.count(Level.LV0));
		// The first record read back is "buy", the first one added, so the assertion also pins
		// insertion order.
		AnalyticsEvent read = facade.queryRecords(Level.LV0)[0];
		assertEquals("shop|buy|gold|3.0|1000", read.getCategory() + "|" + read.getAction() + "|" + read.getLabel() + "|"
				+ read.getValue() + "|" + read.getTimestamp());
		assertEquals("sword", read.getParamValue(1));
		assertEquals("{}", read.getExtra());

		// Removing one record drops the oldest, "buy", and commit writes that out. Reopening
		// through a new facade proves the removal persisted, leaving only "sell".
		facade.removeRecords(1, Level.LV0);
		facade.commit();
		AnalyticsEvent[] left = open("lenovo_reaper.db13").queryRecords(Level.LV0);
		assertEquals(1, left.length);
		assertEquals("sell", left[0].getAction());
	}
}
