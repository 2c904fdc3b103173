package com.lenovo.lps.reaper.sdk.f.store;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.storage.dao.AbstractEventDao;
import com.lenovo.lps.reaper.sdk.util.LogLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class FileEventDaoV3 extends AbstractEventDao {

	@Override
	public final AnalyticsEvent[] getEvents() {
		return getEvents(300);
	}

	@Override
	public final AnalyticsEvent[] getEvents(int count) {
		try {
			AnalyticsEvent[] events = null;
			synchronized (file) {
				// at most 300 records are read, whatever count is passed
				int recordCount = 300;
				Logger.infoTagged("FileEventDaoImplV3", "size: " + header.size());
				if (300 > header.size()) {
					recordCount = header.size();
				}

				events = new AnalyticsEvent[recordCount];
				int index = header.start();
				Logger.infoTagged("FileEventDaoImplV3", "RECORD_SIZE v3: 2048");
				for(int i = 0; i < recordCount; i++){
				  // 2048-byte records follow a 4096-byte header
				  file.seek(((long) index << 11) + 4096L);
				  file.read(buffer);
					// Fields must be read in exactly the order they were written; the buffer
					// position carries from one read to the next.
					long timestamp = buffer.getLong();
					int id = buffer.getInt();
					String pname = readString(buffer);
					int eventId = buffer.getInt();
					long startTime = buffer.getLong();
					long endTime = buffer.getLong();
					long lastUpdateTime = buffer.getLong();
					long eventDuration = buffer.getLong();
					int eventTag = buffer.getInt();
					String cEventItem = readString(buffer);
					String cEventArg1 = readString(buffer);
					String cEventArg2 = readString(buffer);
					int cEventProperty = buffer.getInt();
					int cEventCurrent  = buffer.getInt();
					
					ParamMap cParams = parseParamMap(buffer);
					AnalyticsEvent cEvent = new AnalyticsEvent(
							timestamp, id, pname,
							eventId, startTime, endTime,
							lastUpdateTime, eventDuration,
							eventTag, cEventItem, cEventArg1, cEventArg2,
							cEventProperty, cEventCurrent, -1,
							null, null, LogLevel.LV0, cParams, null, -1, null);
					events[i] = cEvent;
					// Records are walked by the header's chain, not by consecutive index.
					index = header.next(index);
				}

				if (Logger.isVerbose()) {
					for(AnalyticsEvent event : events) {
						event.finish();
					}
				}
			}
			return events;
		} catch (Exception e) {
			Logger.errorTagged("FileEventDaoImplV3", "Error when fetch Event object from storage. ", e);
		}

		return null;
	}

}
