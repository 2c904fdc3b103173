package com.lenovo.lps.reaper.sdk.storage.fileevent;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.api.Record;
import com.lenovo.lps.reaper.sdk.storage.db6.Db6Format;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Priority;

public final class FileEventDaoV3 extends Db6Format {

	@Override
	public final Record[] getEvents() {
		return getEvents(300);
	}

	@Override
	public final Record[] getEvents(int i) {		
		Record records[] = null;
		try{
			synchronized(file){
				int resultSize = i;
				Logger2.debug("FileEventDaoImplV3", "size: " + store.size());
				if(i > store.size()){
					resultSize = store.size();
				}
				
				records = new Record[resultSize];
				int recordCount = store.head();
				int recordSize = 2048;
				Logger2.debug("FileEventDaoImplV3", "RECORD_SIZE v3: " + recordSize);
				for(int j = 0; j < resultSize; j++){
					// Records are fixed-size slots placed after a 4096-byte header.
					file.seek(Long.valueOf((long)recordCount * recordSize + 4096L));
					file.read(buffer);
					
					long id = buffer.getLong();
					int type = buffer.getInt();
					String name = readString(buffer);
					int recordStatus = buffer.getInt();
					long begin = buffer.getLong();
					long eventStartTime = buffer.getLong();
					long lastIntervalTime = buffer.getLong();
					long seq = buffer.getLong();
					int sessid = buffer.getInt();
					String label = readString(buffer);
					String aid = readString(buffer);
					String lpsid = readString(buffer);
					int status = buffer.getInt();
					int cnt = buffer.getInt();
					
					ParamMap paramMap = readParamMap(buffer);
					Record record = new Record(id, type, name, recordStatus,
						begin, eventStartTime, lastIntervalTime, seq, sessid,
						label, aid, lpsid, status, cnt, -1, null, null, Priority.LV0, paramMap, null, -1, null);
					
					recordCount = store.next(recordCount);
					records[j] = record;
				}
				
				if(Logger2.isDebugEnabled()){
					Record loggedRecords[] = records;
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
