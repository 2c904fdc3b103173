/*
 * Tracks ring-buffer slots for each level of stored records, plus a sequence counter, version,
 * status and three timestamps, and converts all of it to and from a byte buffer. Each level owns
 * the slot range from its base up to base plus its configured event count; head is where writes
 * have advanced to and tail is the oldest unconsumed slot. advanceHead and advanceTail move these
 * through nextOffset, and serialize writes the layout that deserialize reads back in the same
 * order.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.nio.ByteBuffer;

public final class FileStorageMeta {

    private static final char[] header = "ReaperSDK".toCharArray();
    private int[] bases;
    private long lastAckTime;
    private long lastSentTime;
    private long lastUploadTime;
    private long sequence;
    private ByteBuffer buffer;
    private int heads[];
    private int tails[];
    private int version;
    private int status;

    public FileStorageMeta() {
        sequence = 0L;
        // The serialized form takes 62 + 8 × levels bytes, so it fits in 4096 bytes for up to 504
        // levels.
        buffer = ByteBuffer.allocate(4096);
        initOffsets();
    }

    private void initOffsets() {
        sequence = 0L;
        // Example: sizes {10, 20, 5} give bases and starting heads and tails of {0, 10, 30}, so
        // each level starts empty.
        int sizes[] = ConfigManager.getInstance().getLevelEventNums();
        heads = new int[sizes.length];
        tails = new int[sizes.length];
        heads[0] = 0;
        tails[0] = heads[0];
        for (int i = 1; i < sizes.length; i++) {
            heads[i] = heads[i - 1] + sizes[i - 1];
            tails[i] = heads[i];
        }

        // bases are computed once, while heads, tails and sequence are reset on every call,
        // including a failed deserialize.
        if (bases == null) {
            bases = new int[sizes.length];
            bases[0] = 0;
            for (int i = 1; i < sizes.length; i++) bases[i] = bases[i - 1] + sizes[i - 1];

        }
    }

    public final int advanceHead(Level logLevel) {
        int i = logLevel.ordinal();
        heads[i] = nextOffset(logLevel, heads[i]);
        // Head catching up with tail means the ring is full, so the oldest record is dropped by
        // moving tail too; a level therefore holds at most size − 1 records.
        if (heads[i] == tails[i]) {
            Logger.infoTagged("FileStorageMeta", new StringBuilder("Drop record at ").append(tails[i]).toString());
            tails[i] = nextOffset(logLevel, tails[i]);
        }
        return heads[i];
    }

    public final int advanceTail(Level logLevel) {
        int i = heads[logLevel.ordinal()];
        int j = tails[logLevel.ordinal()];
        // Returns the slot being consumed, or -1 when head equals tail and the level is empty.
        int k = -1;
        if (i != j) {
            k = tails[logLevel.ordinal()];
            tails[logLevel.ordinal()] = nextOffset(logLevel, tails[logLevel.ordinal()]);
        }
        return k;
    }

    public final int count(Level logLevel) {
        int j;
        int i = logLevel.ordinal();
        j = ConfigManager.getInstance().getLevelEventNums()[i];
        // When head has wrapped behind tail, the size is added back: size 10, head 12, tail 18
        // gives 10 + 12 − 18 = 4.
        if (heads[i] >= tails[i])
            return heads[i] - tails[i];
        else
            return j + heads[i] - tails[i];
    }

    public final long getLastAckTime() {
        return lastAckTime;
    }

    public final void setLastAckTime(long time) {
        lastAckTime = time;
    }

    public final long getLastSentTime() {
        return lastSentTime;
    }

    public final void setLastSentTime(long time) {
        lastSentTime = time;
    }

    public final long getLastUploadTime() {
        return lastUploadTime;
    }

    public final void setLastUploadTime(long time) {
        lastUploadTime = time;
    }

    public final int nextOffset(Level logLevel, int i) {
        int j = i + 1;
        int k = logLevel.ordinal();
        // Wraps to the level's base at the end of its range: base 10, size 20, offset 29 gives 30,
        // which becomes 10.
        if (j >= bases[k] + ConfigManager.getInstance().getLevelEventNums()[k]) j = bases[k];
        return j;
    }

    public final long nextSequence() {
        // Pre-increment, so the first value after a reset is 1.
        return sequence += 1L;
    }

    public final void setVersion(int i) {
        version = i;
    }

    public final int getVersion() {
        return version;
    }

    public final void setStatus(int i) {
        status = i;
    }

    public final int getStatus() {
        return status;
    }

    public final int getHead(Level logLevel) {
        return heads[logLevel.ordinal()];
    }

    public final boolean isEmpty(Level logLevel) {
        int i = logLevel.ordinal();
        // Empty when head equals tail, the same test advanceTail uses.
        return heads[i] == tails[i];
    }

    public final int getTail(Level logLevel) {
        return tails[logLevel.ordinal()];
    }

    public final void release() {

    }

    public final ByteBuffer serialize() {
        // The same buffer field is reused and returned, so each call overwrites the previous
        // result.
        buffer.clear();
        char chars[];
        int j = (chars = header).length;
        for (int i = 0; i < j; i++) {
            Character character = chars[i];
            // Each char takes two bytes, so the nine-char header occupies 18 bytes.
            buffer.putChar(character.charValue());
        }

        buffer.putInt(1);
        for (int k = 0; k < ConfigManager.getInstance().getLevelEventNums().length; k++) {
            buffer.putInt(heads[k]);
            buffer.putInt(tails[k]);
        }

        buffer.putLong(sequence);
        buffer.putInt(version);
        buffer.putLong(lastUploadTime);
        buffer.putLong(lastSentTime);
        buffer.putLong(lastAckTime);
        buffer.putInt(status);
        buffer.flip();
        return buffer;
    }

    public final boolean deserialize(ByteBuffer byteBuffer) {
        char chars[] = new char[header.length];
        // Reads only while bytes remain, so a short buffer leaves zero chars and fails the header
        // check.
        for (int l = 0; l < header.length; l++)
            if (byteBuffer.hasRemaining()) chars[l] = byteBuffer.getChar();

        String s = new String(chars);
        if (!"ReaperSDK".equals(s)) {
            initOffsets();
            return false;
        }
        int i = byteBuffer.getInt();
        // Any other marker leaves the fields unchanged yet still returns true; the level count
        // comes from the current configuration, so it has to match the one used when writing.
        if (i == 1) {
            for (int j = 0; j < ConfigManager.getInstance().getLevelEventNums().length; j++) {
                heads[j] = byteBuffer.getInt();
                tails[j] = byteBuffer.getInt();
            }

            sequence = byteBuffer.getLong();
            version = byteBuffer.getInt();
            lastUploadTime = byteBuffer.getLong();
            lastSentTime = byteBuffer.getLong();
            lastAckTime = byteBuffer.getLong();
            status = byteBuffer.getInt();
        }
        return true;
    }
}
