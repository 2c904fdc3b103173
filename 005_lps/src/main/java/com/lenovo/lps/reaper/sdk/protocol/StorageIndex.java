/*
 * Holds the file header in memory and converts it to and from bytes: per-level ring buffers over
 * the event slots plus visit and session data. Level i owns levelEventNums[i] consecutive slots
 * placed after all earlier levels, and nextPosition keeps both pointers of a level inside that
 * range. A ring is empty when its two pointers are equal. The header stores one pointer pair per
 * level, so ConfigManager must report the same level count when a header is read as when it was
 * written.
 */
package com.lenovo.lps.reaper.sdk.protocol;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.nio.ByteBuffer;

/**
 * 通过storageIndex, 管理DBfile中的数据索引文件 存储结构： offset0:定长Header
 * 
 */
public final class StorageIndex {
	/**
	 * Reused by serialize, so the returned buffer must be written out before the next serialize
	 * call.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(4096);
	/**
	 * Absolute slot numbers, not offsets within a level: the next slot to write and the oldest
	 * unread slot of each level.
	 */
	private int writePointers[];
	private int readPointers[];
	/**
	 * First slot of each level; sizes {100, 200, 50} give 0, 100, 300.
	 */
	private int segmentBases[];
	private long cursor = 0;
	private int sessionId;
	private long firstSessionTime;
	private long updateTime;
	private long lastVisitTime;
	private int visitCount;

	public StorageIndex() {
		reset();
	}

	public void markDirty() {
		dirty = true;
	}

	public int getReadPointer(Level level) {
		return readPointers[level.ordinal()];
	}

	/**
	 * Returns the slot just consumed, or -1 without moving when nothing is pending.
	 */
	public int advanceReadPointer(Level level) {
		if (isEmpty(level)) {
			return -1;
		}
		int levelIdx = level.ordinal();
		int cur = readPointers[levelIdx];
		int next = nextPosition(level, readPointers[levelIdx]);
		readPointers[levelIdx] = next;
		return cur;
	}

	/**
	 * Returns the slot to write and moves the write pointer past it; a full ring drops its oldest
	 * record, so one slot always stays free.
	 */
	public int advanceWritePointer(Level level) {
		int levelIdx = level.ordinal();
		int cur = writePointers[levelIdx];
		writePointers[levelIdx] = nextPosition(level, cur);
		// Reaching the read pointer would make a full ring look empty, so the read pointer is
		// pushed one ahead; a level of 200 slots holds at most 199 pending events.
		if (writePointers[levelIdx] == readPointers[levelIdx]) {
			readPointers[levelIdx] = nextPosition(level, readPointers[levelIdx]);
		}
		return cur;
	}

	public ByteBuffer serialize() {
		buffer.clear();
		// Header layout: SIG as 2-byte chars (18 bytes), the version int, 8 bytes per level, then
		// 40 bytes of cursor and session fields.
		for (Character c : SIG) {
			buffer.putChar(c);
		}
		buffer.putInt(VERSION);
		for (int i = 0; i < ConfigManager.getInstance().getLevelEventNums().length; i++) {
			buffer.putInt(writePointers[i]);
			buffer.putInt(readPointers[i]);
		}
		buffer.putLong(cursor);
		buffer.putInt(sessionId);
		buffer.putLong(firstSessionTime);
		buffer.putLong(updateTime);
		buffer.putLong(lastVisitTime);
		buffer.putInt(visitCount);

		buffer.flip();
		return buffer;
	}

	public boolean deserialize(ByteBuffer buffer) {
		// A missing or different signature, as in a new empty file, resets the pointers and
		// returns false, so start begins a new session.
		if (!SIG_STRING.equals(readSignature(buffer))) {
			reset();
			return false;
		}
		int version = buffer.getInt();
		if (version < VERSION) {
			upgradeFormat(buffer, version, VERSION);
		}
		if (version == VERSION) {
			for (int i = 0; i < ConfigManager.getInstance().getLevelEventNums().length; i++) {
				writePointers[i] = buffer.getInt();
				readPointers[i] = buffer.getInt();
			}
			cursor = buffer.getLong();
			sessionId = buffer.getInt();
			firstSessionTime = buffer.getLong();
			updateTime = buffer.getLong();
			lastVisitTime = buffer.getLong();
			visitCount = buffer.getInt();
			return true;
		} else {
			return true;
		}
	}

	protected void upgradeFormat(ByteBuffer buffer, int version, int target) {

	}

	private boolean dirty;

	public void reset() {
		cursor = 0;
		int[] levelSize = ConfigManager.getInstance().getLevelEventNums();
		writePointers = new int[levelSize.length];
		readPointers = new int[levelSize.length];
		// Each level's pointers start at its first slot, so every ring starts empty.
		writePointers[0] = 0;
		readPointers[0] = 0;
		for (int i = 1; i < levelSize.length; i++) {
			writePointers[i] = writePointers[i - 1] + levelSize[i - 1];
			readPointers[i] = writePointers[i];
		}
		// Bases are computed once per object, while the pointers are reset on every call.
		if (segmentBases == null) {
			segmentBases = new int[levelSize.length];
			segmentBases[0] = 0;
			for (int i = 1; i < levelSize.length; i++) {
				segmentBases[i] = segmentBases[i - 1] + levelSize[i - 1];
			}
		}
	}

	private String readSignature(ByteBuffer buffer) {
		char[] signature = new char[SIG.length];
		for (int i = 0; i < SIG.length; i++) {
			// Stops when the buffer runs out, leaving zero chars, so a short header fails the
			// comparison.
			if (buffer.hasRemaining()) {
				signature[i] = buffer.getChar();
			}
		}
		return new String(signature);
	}

	public boolean isEmpty(Level level) {
		int levelIdx = level.ordinal();
		return writePointers[levelIdx] == readPointers[levelIdx];
	}

	public int nextPosition(Level level, int cur) {
		int next = cur + 1;
		int levelIdx = level.ordinal();
		int[] levelSize = ConfigManager.getInstance().getLevelEventNums();
		// Wraps to the level's first slot: with base 100 and size 200, slot 299 is followed by
		// 100.
		if (next >= segmentBases[levelIdx] + levelSize[levelIdx]) {
			return segmentBases[levelIdx];
		}
		return next;
	}

	public int pendingCount(Level level) {
		int levelIdx = level.ordinal();
		int[] levelSize = ConfigManager.getInstance().getLevelEventNums();
		// Once the write pointer has wrapped below the read pointer, the ring size is added back:
		// base 100, size 200, read 290, write 110 gives 110 + 200 - 290 = 20, slots 290-299 and
		// 100-109.
		int pending = writePointers[levelIdx] >= readPointers[levelIdx] ? writePointers[levelIdx]
				- readPointers[levelIdx] : writePointers[levelIdx] + levelSize[levelIdx] - readPointers[levelIdx];
		return pending;
	}

	public void setFirstSessionTime(long firstSessionTime) {
		this.firstSessionTime = firstSessionTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public static final String SIG_STRING = "ReaperSDK";
	private static final char SIG[] = "ReaperSDK".toCharArray();
	public static final int VERSION = 1;
}
