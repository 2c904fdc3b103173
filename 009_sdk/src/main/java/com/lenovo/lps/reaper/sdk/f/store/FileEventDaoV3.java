/*
 * Reads stored analytics events back from a record file, walking a ring-style index from its head
 * and decoding one fixed-size record per entry into an AnalyticsEvent. All seeks and reads happen
 * while holding the storage lock, so they cannot interleave with other users of that lock. Both
 * getEvents overloads share the 300-record cap.
 */
package com.lenovo.lps.reaper.sdk.f.store;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventDaoBase;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class FileEventDaoV3 extends EventDaoBase {

	@Override
	public final AnalyticsEvent[] getEvents() {
		return getEvents(300);
	}

	@Override
	public final AnalyticsEvent[] getEvents(int count) {
		try {
			AnalyticsEvent[] events = null;
			synchronized (storage) {
				// at most 300 records are read, and no more than count
				int recordCount = Math.min(count, 300);
				Logger.infoTagged("FileEventDaoImplV3", "size: " + index.size());
				// The count is also clamped to the number of indexed records, so a request for 300
				// against 12 entries yields an array of 12.
				if (recordCount > index.size()) {
					recordCount = index.size();
				}

				events = new AnalyticsEvent[recordCount];
				int index = this.index.head();
				Logger.infoTagged("FileEventDaoImplV3", "RECORD_SIZE v3: 2048");
				for(int i = 0; i < recordCount; i++){
				  // 2048-byte records follow a 4096-byte header
				  storage.seek(((long) index << 11) + 4096L);
				  storage.read(readBuffer);
					// Fields are positional, so this read order must match the order in which
					// records were written.
					long timestamp = readBuffer.getLong();
					int id = readBuffer.getInt();
					String pname = readString(readBuffer);
					int eventId = readBuffer.getInt();
					long startTime = readBuffer.getLong();
					long endTime = readBuffer.getLong();
					long lastUpdateTime = readBuffer.getLong();
					long eventDuration = readBuffer.getLong();
					int eventTag = readBuffer.getInt();
					String cEventItem = readString(readBuffer);
					String cEventArg1 = readString(readBuffer);
					String cEventArg2 = readString(readBuffer);
					int cEventProperty = readBuffer.getInt();
					int cEventCurrent  = readBuffer.getInt();
					
					ParamMap cParams = readParams(readBuffer);
					// Arguments not decoded from the record are passed as fixed values.
					AnalyticsEvent cEvent = new AnalyticsEvent(
							timestamp, id, pname,
							eventId, startTime, endTime,
							lastUpdateTime, eventDuration,
							eventTag, cEventItem, cEventArg1, cEventArg2,
							cEventProperty, cEventCurrent, -1,
							null, null, Level.LV0, cParams, null, -1, null);
					events[i] = cEvent;
					// The local index shadows the index field, which is why the field is reached
					// through this.
					index = this.index.next(index);
				}

				if (Logger.isVerbose()) {
					for(AnalyticsEvent event : events) {
						event.log();
					}
				}
			}
			return events;
		} catch (Exception e) {
			// Any failure, including partway through the loop, returns null instead of a partial
			// array.
			Logger.errorTagged("FileEventDaoImplV3", "Error when fetch Event object from storage. ", e);
		}

		return null;
	}

}
