/*
 * Reads stored analytics events back from a file of fixed-size records. getEvents walks the index
 * from its head, seeks to each record's slot, decodes its fields in a fixed order into an
 * AnalyticsEvent and returns them as an array. The storage, index and readBuffer fields come from
 * EventDaoBase. The whole read holds the storage lock, and any exception returns null instead of a
 * partial array.
 */
package com.lenovo.lps.reaper.sdk.storage.fileevent;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventDaoBase;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class FileEventDaoV3 extends EventDaoBase {

	@Override
	public final AnalyticsEvent[] getEvents() {
		// The default batch is up to 300 events.
		return getEvents(300);
	}

	@Override
	public final AnalyticsEvent[] getEvents(int i) {		
		AnalyticsEvent records[] = null;
		try{
			synchronized(storage){
				int resultSize = i;
				Logger2.debug("FileEventDaoImplV3", "size: " + index.size());
				// The count is capped at the index size, so asking for 300 with 120 stored returns
				// 120 events.
				if(i > index.size()){
					resultSize = index.size();
				}
				
				records = new AnalyticsEvent[resultSize];
				int recordCount = index.head();
				// With 2048-byte slots, record 3 starts at 3 * 2048 + 4096 = 10240.
				int recordSize = 2048;
				Logger2.debug("FileEventDaoImplV3", "RECORD_SIZE v3: " + recordSize);
				for(int j = 0; j < resultSize; j++){
					// Records are fixed-size slots placed after a 4096-byte header.
					storage.seek(Long.valueOf((long)recordCount * recordSize + 4096L));
					storage.read(readBuffer);
					
					// Fields must be read in exactly this order to match the record layout;
					// strings and the params are decoded by EventDaoBase helpers.
					long id = readBuffer.getLong();
					int type = readBuffer.getInt();
					String name = readString(readBuffer);
					int recordStatus = readBuffer.getInt();
					long begin = readBuffer.getLong();
					long eventStartTime = readBuffer.getLong();
					long lastIntervalTime = readBuffer.getLong();
					long seq = readBuffer.getLong();
					int sessid = readBuffer.getInt();
					String label = readString(readBuffer);
					String aid = readString(readBuffer);
					String lpsid = readString(readBuffer);
					int status = readBuffer.getInt();
					int cnt = readBuffer.getInt();
					
					ParamMap paramMap = readParams(readBuffer);
					// Fields this layout does not store are filled with -1, null or Level.LV0.
					AnalyticsEvent record = new AnalyticsEvent(id, type, name, recordStatus,
						begin, eventStartTime, lastIntervalTime, seq, sessid,
						label, aid, lpsid, status, cnt, -1, null, null, Level.LV0, paramMap, null, -1, null);
					
					// next follows the index to the following slot, so events come back in index
					// order starting from the head.
					recordCount = index.next(recordCount);
					records[j] = record;
				}
				
				// Each fetched event is printed only when debug logging is on.
				if(Logger2.isDebugEnabled()){
					AnalyticsEvent loggedRecords[] = records;
					int length = records.length;
					for(int k = 0; k < length; k++){
						loggedRecords[k].print();
					}
				}
			}

		} catch (Exception e) {
			Logger2.exception("FileEventDaoImplV3", "Error when fetch Event object from storage. ", e);
			return null;
		}
		return records;
	}

}
