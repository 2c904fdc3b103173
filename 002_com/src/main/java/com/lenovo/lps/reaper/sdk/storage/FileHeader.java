/*
 * Holds the header block of the event file: the per-priority queue offsets and the session fields,
 * with methods to turn them into a ByteBuffer and back. Slots are split into one contiguous region
 * per priority level, sized by ConfigManager's level event counts in ordinal order. For each
 * region, readOffsets marks the next slot to read and regionStarts marks the point that
 * pendingCount and isEmpty treat as the end of pending data. nextOffset wraps any offset back to
 * the region's base, so every offset stays inside its region.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.nio.ByteBuffer;

public final class FileHeader {

    private boolean dirty;

    public FileHeader() {
        reset();
    }

    public final void markDirty() {
        this.dirty = true;
    }

    /**
     * Written with putChar, two bytes per character, so the tag takes 18 bytes at the front of the
     * header.
     */
    private static final char[] MAGIC = "ReaperSDK".toCharArray();

    private long sessionStart = 0l;

    private int sessionId;

    private long lastVisit;

    private long lastVisitTime;

    private long lastSessionTime;

    private int visitCount;

    /** the first offset in each priority region */
    private int[] regionStarts;

    /**
     * The offset in event file to be read for each priority.
     */
    private int[] readOffsets;

    /**
     * use regionBases[i]+eventNums[i] to check if
     * the offset exceed the max offset of this region.
     * <p/>
     * If the offset exceed, use regionBases[i] as the offset.
     */
    private int[] regionBases;
    /**
     * toBuffer refills and returns this same instance, so a caller must finish writing it before
     * the next toBuffer call.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(4096);

    public final int offsetOf(Level priority) {
        return this.readOffsets[priority.ordinal()];
    }

    public final int advance(Level priority) {
        if (isEmpty(priority)) {
            return -1;
        } else {
            int i = priority.ordinal();
            int result = readOffsets[i];
            // Returns the offset that was just consumed and moves the read offset on, wrapping
            // within the region.
            readOffsets[i] = nextOffset(priority, readOffsets[i]);
            return result;
        }
    }

    public final ByteBuffer toBuffer() {
        buffer.clear();
        for (char c : MAGIC) {
            buffer.putChar(c);
        }
        // Layout is the tag, version 1, then a start and read offset per level, then 40 bytes of
        // session fields; with 3 levels that is 18+4+24+40 = 86 bytes.
        buffer.putInt(1);
        //Write the read and write offsets of each zone
        for (int i = 0; i < ConfigManager.getInstance().getLevelEventNums().length; i++) {
            buffer.putInt(regionStarts[i]);
            buffer.putInt(readOffsets[i]);
        }
        buffer.putLong(sessionStart);
        buffer.putInt(sessionId);
        buffer.putLong(lastVisit);
        buffer.putLong(lastVisitTime);
        buffer.putLong(lastSessionTime);
        buffer.putInt(visitCount);
        // Flip limits the buffer to the bytes just written and rewinds it for the channel write.
        buffer.flip();
        return buffer;
    }

    public final boolean load(ByteBuffer buffer) {
        // A missing or wrong tag, as in a new empty file, resets the offsets and returns false so
        // the caller starts a fresh session.
        if (!"ReaperSDK".equals(readTag(buffer))) {
            reset();
            return false;
        }
        int version = buffer.getInt();

        if (version <= 0) {
            onHeaderVersion(buffer, version, 1);
        }

        // Any version other than 1 skips parsing, keeps the in-memory values and still returns
        // true.
        if (version == 1) {
            for (int i = 0; i < ConfigManager.getInstance().getLevelEventNums().length; i++) {
                regionStarts[i] = buffer.getInt();
                readOffsets[i] = buffer.getInt();
            }
            sessionStart = buffer.getLong();
            sessionId = buffer.getInt();
            lastVisit = buffer.getLong();
            lastVisitTime = buffer.getLong();
            lastSessionTime = buffer.getLong();
            visitCount = buffer.getInt();
        }
        return true;
    }

    protected final void onHeaderVersion(ByteBuffer buffer, int version, int next) {
    }

    /**
     * With level counts {100, 200, 50}, regionStarts, readOffsets and regionBases all become {0,
     * 100, 300}; the session fields other than sessionStart are left as they were.
     */
    public final void reset() {
        this.sessionStart = 0l;
        int[] eventNums = ConfigManager.getInstance().getLevelEventNums();
        this.regionStarts = new int[eventNums.length];
        this.readOffsets = new int[eventNums.length];
        this.regionStarts[0] = 0;
        this.readOffsets[0] = 0;
        for (int i = 1; i < eventNums.length; i++) {
            regionStarts[i] = regionStarts[i - 1] + eventNums[i - 1];
            readOffsets[i] = regionStarts[i];
        }
        // regionBases is built only once per instance, so a later reset keeps the first bases.
        if (regionBases == null) {
            regionBases = new int[eventNums.length];
            regionBases[0] = 0;
            for (int i = 1; i < eventNums.length; i++) {
                regionBases[i] = regionBases[i - 1] + eventNums[i - 1];
            }
        }
    }

    private String readTag(ByteBuffer buffer) {
        char[] buf = new char[MAGIC.length];
        for (int i = 0; i < MAGIC.length; i++) {
            // If fewer bytes remain, the missing characters stay zero and the tag check fails.
            if (buffer.hasRemaining()) {
                buf[i] = buffer.getChar();
            }
        }
        return new String(buf);
    }

    public final boolean isEmpty(Level priority) {
        int index = priority.ordinal();
        if (this.regionStarts[index] == this.readOffsets[index]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For a region at base 100 with 200 slots, offset 299 gives 300, which reaches 100+200 and
     * wraps to 100.
     */
    public final int nextOffset(Level priority, int offset) {
        int tmp = offset + 1;
        int index = priority.ordinal();
        int[] eventNum = ConfigManager.getInstance().getLevelEventNums();
        if (tmp >= regionBases[index] + eventNum[index]) {
            tmp = regionBases[index];
        }
        return tmp;
    }

    public final int pendingCount(Level priority) {
        int index = priority.ordinal();
        int[] eventNums = ConfigManager.getInstance().getLevelEventNums();
        // For a 200-slot region at 100: a start of 150 with a read offset of 120 gives 30, and a
        // start of 110 with a read offset of 180 gives 110+200-180 = 130.
        if (regionStarts[index] >= readOffsets[index]) {
            return regionStarts[index] - readOffsets[index];
        } else {
            return regionStarts[index] + eventNums[index] - readOffsets[index];
        }
    }

    public final void setSessionStart(long sessionStart) {
        // Assigns the lastVisit field; sessionStart changes only through load and reset.
        this.lastVisit = sessionStart;
    }

    public final void setLastVisit(long lastVisit) {
        // Assigns the lastVisitTime field.
        this.lastVisitTime = lastVisit;
    }

    public final long getLastSessionTime() {
        return lastSessionTime;
    }

    public final void setLastSessionTime(long lastSessionTime) {
        this.lastSessionTime = lastSessionTime;
    }

    public final int getSessionId() {
        return sessionId;
    }

    public final void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public final int getVisitCount() {
        return visitCount;
    }

    public final void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }
}
