/*
 * Keeps analytics events in one file through a FileStorage handle and a StorageIndex header, which
 * must both be handed in (setListener/addRequestListener first, then
 * setStorageMeta/addResponseListener, whose lock is taken on the storage) before open or start
 * runs. start loads or creates the header and counts the visit. saveRecord writes an event into
 * the ring of its priority level. fetchEvents reads pending events from the read pointer without
 * consuming them, and isTaskReady later moves the read pointer past the handled ones. Each pointer
 * change is followed by rewriting and syncing the header at offset 0.
 */
package com.lenovo.lps.reaper.sdk.protocol;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.Dispatcher;
import com.lenovo.lps.reaper.sdk.api.RecordStore;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Event queue on a single file. Slot 0 holds the StorageIndex header and each event takes one
 * fixed 4096-byte slot after it. Every access to the file and the index locks on the FileStorage
 * instance. It is also the SDK's file-backed RecordStore: the same operations under its names,
 * with close and the writer of a record.
 */
public class FileEventDaoImpl implements Dispatcher, RecordStore {
	private FileStorage flash;
	private StorageIndex storageIndex;
	/**
	 * Shared by every fetchEvents call for reading slots; it is only touched while the lock on
	 * flash is held.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(4096);
	private Random rand = new Random(System.currentTimeMillis());

	/**
	 * Set in the finally block of start, so it turns true even when loading the header failed.
	 */
	private boolean activated;

	@Override
	public void start() {
		try {
			ByteBuffer buffer = ByteBuffer.allocate(4096);
			synchronized (flash) {
				flash.open();
				flash.read(buffer);
				long curTime = System.currentTimeMillis();
				// A valid header continues the stored session: the previous visit time becomes the
				// update time and the visit count grows by one. An empty or foreign file fails the
				// signature check and takes the else branch, which starts a new session.
				if (storageIndex.deserialize(buffer)) {
					Logger2.info(TAG, "DB load success (in activeSession())");
					Logger2.info(TAG, "sessionID=" + storageIndex.getSessionId());
					storageIndex.setUpdateTime(storageIndex.getLastVisitTime());
					storageIndex.setLastVisitTime(curTime);
					storageIndex.setVisitCount(storageIndex.getVisitCount() + 1);

				} else {
					Logger2.info(TAG, "DB load false (in activeSession())");

					storageIndex.setLastVisitTime(curTime);
					storageIndex.setFirstSessionTime(curTime);
					storageIndex.setUpdateTime(curTime);
					// Clearing the sign bit keeps the session id in 0..Integer.MAX_VALUE.
					storageIndex.setSessionId(new SecureRandom().nextInt() & 0x7FFFFFFF);
					storageIndex.setVisitCount(1);
				}
				// Both branches persist the header at once, so the visit count survives even if no
				// event is saved afterwards.
				writeHeader();
				storageIndex.markDirty();
			}
		} catch (Exception e) {
			Logger2.exception(TAG, "Error when addSessionVisits in file storage. " + e.getMessage(), e);
		} finally {
			activated = true;
		}
	}

	@Override
	public AnalyticsEvent[] queryTasks(Level level) {
		// Asks for at most 300 events; fetchEvents lowers that to the number pending.
		return fetchEvents(300, level);
	}

	public AnalyticsEvent[] fetchEvents(int num, Level level) {
		try {
			synchronized (flash) {
				// With 12 pending, a request for 300 returns 12 events, and an empty level returns
				// an empty array.
				num = num > storageIndex.pendingCount(level) ? storageIndex.pendingCount(level) : num;

				AnalyticsEvent[] queue = new AnalyticsEvent[num];
				// The read pointer is only copied here; events count as consumed only after
				// isTaskReady/updateRecord moves it.
				int curPos = storageIndex.getReadPointer(level);
				for (int i = 0; i < num; i++) {
					// slot 0 holds the header, events start at the next 4096-byte slot
					flash.seek(curPos * 4096L + 4096);
					// read clears, fills and flips the buffer, so the gets below start at the
					// slot's first byte; slot 3 is file offset 3*4096+4096 = 16384.
					flash.read(buffer);
					// Field order and types must match what saveRecord writes; a change to one
					// layout needs the same change in the other.
					long timestamp = buffer.getLong();
					int sessionId = buffer.getInt();
					String devId = readString(buffer);
					int upid = buffer.getInt();
					long appId = buffer.getLong();
					long appSdkVersion = buffer.getLong();
					long partnerDeviceId = buffer.getLong();
					long tz = buffer.getLong();
					int os = buffer.getInt();
					String osVer = readString(buffer);
					String carrier = readString(buffer);
					String geoinfo = readString(buffer);
					double mcc = buffer.getDouble();
					int installSrc = buffer.getInt();
					int gameId = buffer.getInt();
					String country = readString(buffer);
					String language = readString(buffer);
					ParamMap paramMap = readParams(buffer);
					String osExtra = readString(buffer);
					int type = buffer.getInt();
					String originalPayload = readString(buffer);

					AnalyticsEvent event = new AnalyticsEvent(timestamp, sessionId, devId, upid, appId, appSdkVersion,
							partnerDeviceId, tz, os, osVer, carrier, geoinfo, mcc, installSrc, gameId, country,
							language, level, paramMap, osExtra, type, originalPayload);
					// nextPosition wraps inside the level's segment, so one batch can run past the
					// ring's end and continue at its first slot.
					curPos = storageIndex.nextPosition(level, curPos);
					queue[i] = event;
				}
				if (Logger2.isDebugEnabled()) {
					for (AnalyticsEvent event : queue) {
						event.print();
					}
				}
				return queue;
			}
		} catch (Exception e) {
			Logger2.exception(TAG, "Error when fetch Event object from storage. " + e.getMessage(), e);
			// Any read or decoding error gives null instead of a partial array.
			return null;
		}
	}

	@Override
	public int countTasks(Level level) {
		synchronized (flash) {
			return storageIndex.pendingCount(level);
		}
	}

	@Override
	public boolean isTaskReady(int num, Level level) {
		try {
			synchronized (flash) {
				// advanceReadPointer stops moving once the level is empty, so a num larger than
				// the pending count cannot carry the read pointer past the write pointer.
				for (int i = 0; i < num; i++) {
					storageIndex.advanceReadPointer(level);
				}
				writeHeader();
				return true;
			}
		} catch (IOException e) {
			Logger2.error(TAG, "Error when delete events. " + e.getMessage());
			// Only the header write can throw here; the pointers have already moved in memory.
			return false;
		}
	}

	@Override
	public void addRequestListener(FileStorage request) {
		// Must come before addResponseListener, which synchronizes on this object.
		this.flash = request;
	}

	@Override
	public void addResponseListener(StorageIndex response) {

		synchronized (flash) {
			this.storageIndex = response;
		}
	}

	/**
	 * The five fixed pairs are kept under positions 1 to 5 only when both key and value are
	 * present; an int count then gives the number of extra pairs that follow.
	 */
	protected ParamMap readParams(ByteBuffer buffer) {
		ParamMap params = new ParamMap();
		for (int i = 1; i <= 5; i++) {
			String key = readString(buffer);
			String value = readString(buffer);
			if (key != null && value != null) {
				params.put(i, key, value);
			}
		}
		int count = buffer.getInt();
		for (int i = 0; i < count; i++) {
			String key = readString(buffer);
			String value = readString(buffer);
			params.putExtra(key, value);
		}
		return params;
	}

	/**
	 * Layout is an int length and that many UTF-8 bytes; -1, which writeString uses for null, and
	 * lengths above 4096 give null after consuming only the length.
	 */
	protected String readString(ByteBuffer buffer) {
		int len = buffer.getInt();
		if (len == -1 || len > 4096) {
			return null;
		}
		byte result[] = new byte[len];
		buffer.get(result);
		try {
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger2.exception(TAG, "getString error. ", e);
			return null;
		}
	}

	/**
	 * Rewrites slot 0 from the in-memory index and forces it to disk, so pointer moves persist
	 * across restarts.
	 */
	private void writeHeader() throws IOException {
		flash.seek(0L);
		ByteBuffer buffer = storageIndex.serialize();
		flash.write(buffer);
		flash.sync();
	}

	@Override
	public void open() {
		start();
	}

	@Override
	public void close() {
		synchronized (flash) {
			flash.close();
		}
	}

	@Override
	public AnalyticsEvent[] queryRecords(Level level) {
		return queryTasks(level);
	}

	@Override
	public boolean updateRecord(int num, Level level) {
		return isTaskReady(num, level);
	}

	@Override
	public int deleteRecords(Level level) {
		return countTasks(level);
	}

	@Override
	public void setListener(FileStorage listener) {
		addRequestListener(listener);
	}

	@Override
	public void setStorageMeta(StorageIndex storageMeta) {
		addResponseListener(storageMeta);
	}

	/**
	 * Writes the event into the next slot of its level in the field order that fetchEvents reads;
	 * the slots the event does not keep are written empty, and the extra params are not kept. A
	 * full level drops its oldest event; a record over 4096 bytes is not saved.
	 */
	@Override
	public void saveRecord(AnalyticsEvent event) {
		try {
			synchronized (flash) {
				// A record longer than 4096 bytes makes a put throw BufferOverflowException, which
				// the catch below logs before any slot is claimed.
				ByteBuffer record = ByteBuffer.allocate(4096);
				record.putLong(event.getTimestamp());
				record.putInt(event.getSessionNumber());
				writeString(record, event.getPage());
				record.putInt(event.getEventType());
				record.putLong(event.getEventId());
				record.putLong(event.getCounter());
				// Zeros for the two longs that fetchEvents reads as partnerDeviceId and tz.
				record.putLong(0L);
				record.putLong(0L);
				record.putInt(event.getDispatch());
				writeString(record, event.getCategory());
				writeString(record, event.getAction());
				writeString(record, event.getLabel());
				record.putDouble(event.getValue());
				record.putInt(event.getStatus());
				record.putInt(0);
				writeString(record, event.getCategoryId());
				writeString(record, event.getRegion());
				for (int i = 1; i <= 5; i++) {
					writeString(record, event.getParamName(i));
					writeString(record, event.getParamValue(i));
				}
				// Zero extra-param count, so readParams reads no extra pairs.
				record.putInt(0);
				writeString(record, event.getSource());
				// Zero for the int that fetchEvents reads as type.
				record.putInt(0);
				writeString(record, event.getExtra());
				// Flip so the write covers only the bytes put, from position 0.
				record.flip();

				// The slot is an absolute slot number: the first level's slot 0 lands at offset
				// 4096, right after the header.
				int slot = storageIndex.advanceWritePointer(event.getPriority());
				flash.seek(slot * 4096L + 4096);
				flash.write(record);
				// The header goes out after the record, so the saved write pointer only covers
				// slots whose data is already written.
				writeHeader();
			}
		} catch (Exception e) {
			Logger2.exception(TAG, "Error when save Event object to storage. " + e.getMessage(), e);
		}
	}

	private void writeString(ByteBuffer record, String s) throws UnsupportedEncodingException {
		// Length -1 stands for null; readString turns it back into null.
		if (s == null) {
			record.putInt(-1);
			return;
		}
		byte[] bytes = s.getBytes("UTF-8");
		record.putInt(bytes.length);
		record.put(bytes);
	}

	private static final String TAG = "FileEventDaoImpl";
}
