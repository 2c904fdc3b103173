package com.lenovo.lps.reaper.sdk.protocol.legacy;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Reader of the oldest event files of other apps (db6, and db3 through FileEventDaoImplV3): the
 * "ReaperSDK" header of StorageIndex in the first 4096 bytes, then one queue of records. Records
 * are read by the subclass for its format; the db6 record layout is in none of the parts, so this
 * class itself returns no db6 events and leaves such a file in place.
 */
public class EventDaoBase {

	protected FileStorage storage;

	protected final Index index = new Index();

	protected final ByteBuffer readBuffer = ByteBuffer.allocate(2048);

	private EventBatch batch;

	public void setBatch(EventBatch batch) {
		this.batch = batch;
	}

	public void setStorage(FileStorage storage) {
		this.storage = storage;
	}

	public void load() throws IOException {
		ByteBuffer header = ByteBuffer.allocate(4096);
		synchronized (storage) {
			storage.open();
			storage.seek(Long.valueOf(0L));
			storage.read(header);
		}
		if (!index.header.deserialize(header)) {
			index.header.reset();
		}
	}

	public int countRemaining() {
		return index.size();
	}

	public AnalyticsEvent[] getEvents() {
		return getEvents(batch == null ? 300 : batch.getCapacity());
	}

	public AnalyticsEvent[] getEvents(int count) {
		Logger2.warn("EventDaoBase", "no reader for this legacy record format");
		return new AnalyticsEvent[0];
	}

	/**
	 * Drops the first count events of the queue and writes the header back.
	 */
	public void markReported(int count) throws IOException {
		if (count <= 0) {
			return;
		}
		synchronized (storage) {
			for (int i = 0; i < count; i++) {
				index.header.advanceReadPointer(Level.LV0);
			}
			storage.seek(Long.valueOf(0L));
			storage.write(index.header.serialize());
			storage.sync();
		}
	}

	protected String readString(ByteBuffer buffer) {
		int len = buffer.getInt();
		if (len == -1 || len > 2048) {
			return null;
		}
		byte[] result = new byte[len];
		buffer.get(result);
		try {
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	protected ParamMap readParams(ByteBuffer buffer) {
		ParamMap params = new ParamMap();
		for (int i = 1; i <= 5; i++) {
			String key = readString(buffer);
			String value = readString(buffer);
			if (key != null && value != null) {
				params.put(i, key, value);
			}
		}
		return params;
	}

	/**
	 * The queue position of the file header: its pending count, first slot and the slot after a
	 * given one.
	 */
	protected static final class Index {
		final StorageIndex header = new StorageIndex();

		public int size() {
			return header.pendingCount(Level.LV0);
		}

		public int head() {
			return header.getReadPointer(Level.LV0);
		}

		public int next(int slot) {
			return header.nextPosition(Level.LV0, slot);
		}
	}
}
