/*
 * Reads up to a requested number of stored event records and rebuilds each as an AnalyticsEvent.
 * It starts at the index's head slot and follows the index's next links, so records come back in
 * the index's order. For each slot it seeks the storage to that slot's fixed-size record, fills
 * readBuffer and decodes the fields in sequence. The work runs while holding the storage monitor,
 * so the seek and read stay paired for any code that locks the same object.
 */
package com.lenovo.lps.reaper.sdk.h.dao;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventDaoBase;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class FileEventDaoImplV3 extends EventDaoBase {

	@Override
	public AnalyticsEvent[] getEvents() {
		// The default fetch asks for at most 300 records.
		return getEvents(300);
	}

	@Override
	public AnalyticsEvent[] getEvents(int offset) {
		try {
			synchronized (storage) {
				int count = offset;
				Logger2.debug("FileEventDaoImplV3", (new StringBuilder("size: ")).append(index.size()).toString());
				// Clamp to the records held; asking for 300 with 120 stored gives an array of 120.
				if (count > index.size())
				{
					count = index.size();
				}
				AnalyticsEvent[] events = new AnalyticsEvent[count];
				int j = index.head();
				Logger2.debug("FileEventDaoImplV3", "RECORD_SIZE v3: 2048");
				for (int i = 0; i < count; i++)
				{
					// records of 2048 bytes follow a 4096-byte header
					long recordOffset = j * 2048L + 4096L;
					// Slot 3, for example, is read from byte 3 * 2048 + 4096 = 10240.
					storage.seek(Long.valueOf(recordOffset));
					storage.read(readBuffer);
					// Fields are decoded one after another from the buffer, so this order must
					// match the write layout exactly; reordering shifts every later field.
					long syncTime = readBuffer.getLong();
					int duration = readBuffer.getInt();
					String name = readString(readBuffer);
					int extra1 = readBuffer.getInt();
					long occurTime = readBuffer.getLong();
					long trackCompleteIndex = readBuffer.getLong();
					long uid = readBuffer.getLong();
					long missionId = readBuffer.getLong();
					int flags = readBuffer.getInt();
					String pkid = readString(readBuffer);
					String pkVersion = readString(readBuffer);
					String sessionId = readString(readBuffer);
					int packageVersion = readBuffer.getInt();
					int netType = readBuffer.getInt();
					ParamMap params = readParams(readBuffer);
					// Fields this record format does not hold are filled with -1, null and
					// Level.LV0.
					AnalyticsEvent event = new AnalyticsEvent(syncTime, duration, name, extra1, occurTime, trackCompleteIndex, uid, missionId, flags, pkid, pkVersion, sessionId, packageVersion, netType, -1, null, null, Level.LV0, params, null, -1, null);
					j = index.next(j);
					events[i] = event;
				}
				if (Logger2.isDebugEnabled())
				{
					for (int i = 0; i < events.length; i++)
					{
						events[i].log();
					}
					return events;
				}
				return events;
			}
		} catch (Exception e) {
			Logger2.error("FileEventDaoImplV3", "Error when fetch Event object from storage. ", e);
			// Any failure returns null rather than a partly filled array, so callers must handle
			// null.
			return null;
		}
	}

}
