/*
 * Keeps an on-disk event queue and session record, using a FileStorage for file access and a
 * FileHeader for offsets and session fields. The file starts with a 4096-byte header block
 * followed by 4096-byte event slots addressed by offset. stop() loads the header, or starts a new
 * session when loading fails, and writes it back. query and fetchEventsLimit decode pending slots
 * for one priority, and handle advances that priority's read offset and persists it. Every storage
 * and header access locks the storage object, so setResultListener must supply the storage before
 * setErrorListener or any other method runs.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.api.SdkCallback;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * Implementation of {@link SdkCallback} based on file storage.
 */
public class FileEventDaoImpl implements SdkCallback {

    private SecureRandom random;
    private FileStorage storage;
    private FileHeader header;

    /** Set once the session has been activated. */
    private boolean sessionActivated = false;

    /** 同步读取Event对象时，读取数据的缓存所用的ByteBuffer */
    private ByteBuffer readBuffer;

    public FileEventDaoImpl() {
        // One slot-sized buffer is reused for every slot read; storage.read clears and flips it
        // each time, and it is only touched while holding the storage lock.
        this.readBuffer = ByteBuffer.allocate(4096);
        // Seeded with the bytes of the current time in milliseconds, written as a decimal string.
        this.random = new SecureRandom(String.valueOf(System.currentTimeMillis()).getBytes());
    }

    @Override public void stop() {
        try {

            // open() reopens the channel at position 0, so this read picks up the header block
            // from the start of the file.
            ByteBuffer headerBuffer = ByteBuffer.allocate(4096);
            synchronized (storage) {
                storage.open();
                storage.read(headerBuffer);
                long now = System.currentTimeMillis();
                // On success the old last-session time is passed to setLastVisit, now becomes the
                // last-session time, and the visit count grows by one.
                if (header.load(headerBuffer)) {
                    Logger2.debug("FileEventDaoImpl", "DB load success (in activeSession())");
                    Logger2.debug("FileEventDaoImpl", "sessionID=" + header.getSessionId());
                    header.setLastVisit(header.getLastSessionTime());
                    header.setLastSessionTime(now);
                    header.setVisitCount(header.getVisitCount() + 1);
                } else {
                    Logger2.debug("FileEventDaoImpl", "DB load false (in activeSession())");
                    header.setLastSessionTime(now);
                    header.setSessionStart(now);
                    header.setLastVisit(now);
                    // The mask clears the sign bit so the id is never negative; for example -5 &
                    // 0x7fffffff gives 2147483643.
                    header.setSessionId(new SecureRandom().nextInt() & 0x7fffffff);
                    header.setVisitCount(1);
                }
                writeHeader();
                header.markDirty();
            }
        } catch (Exception e) {
            Logger2.exception("FileEventDaoImpl", "Error when addSessionVisits in file storage. " + e.getMessage(), e);
        } finally {
            // The flag is set even when loading or writing the header threw.
            sessionActivated = true;
        }

    }

    @Override public AnalyticsEvent[] query(Level priority) {
        return fetchEventsLimit(300, priority);
    }

    public AnalyticsEvent[] fetchEventsLimit(int limit, Level priority) {
        try {
            synchronized (storage) {
                int count = header.pendingCount(priority);
                // Takes the smaller of limit and pending; with 450 pending and a limit of 300, 300
                // slots are read.
                count = limit > count ? count : limit;
                AnalyticsEvent[] records = new AnalyticsEvent[count];

                int offset = header.offsetOf(priority);
                for (int i = 0; i < count; i++) {
                    // Each event occupies a 4096-byte slot following the 4096-byte header
                    storage.seek(offset * 4096L + 4096L);
                    storage.read(readBuffer);
                    AnalyticsEvent event = null;
                    // Fields are decoded one after another in this fixed order, and each
                    // readString consumes its own length prefix, so moving any read shifts every
                    // field after it.
                    long createAt = readBuffer.getLong();
                    int mode = readBuffer.getInt();
                    String key = readString(readBuffer);
                    int value = readBuffer.getInt();
                    long duration = readBuffer.getLong();
                    long start = readBuffer.getLong();
                    long last_send = readBuffer.getLong();
                    long last_try = readBuffer.getLong();
                    int status = readBuffer.getInt();
                    String sessionId = readString(readBuffer);
                    String not = readString(readBuffer);
                    String label = readString(readBuffer);
                    double num = readBuffer.getDouble();
                    int seq = readBuffer.getInt();
                    int auth = readBuffer.getInt();
                    String channel = readString(readBuffer);
                    String action = readString(readBuffer);
                    ParamMap params = readParams(readBuffer);
                    String deviceID = readString(readBuffer);
                    int sendCount = readBuffer.getInt();
                    String packageName = readString(readBuffer);

                    event = new AnalyticsEvent(createAt, mode, key, value, duration, start, last_send, last_try, status,
                            sessionId, not, label, num, seq, auth, channel, action, priority, params, deviceID, sendCount,
                            packageName);

                    // nextOffset wraps to the start of the priority's region once the region's end
                    // is passed.
                    offset = header.nextOffset(priority, offset);
                    records[i] = event;
                }
                // Print debug log
                if (Logger2.isDebugEnabled()) {
                    for (AnalyticsEvent e : records) {
                        e.log();
                    }
                }
                return records;
            }
        } catch (Exception e) {
            Logger2.exception("FileEventDaoImpl",
                      "Error when fetch Event object from storage. " + e.getMessage(),
                      e);
            // Any failure, including a buffer underflow from a corrupt slot, returns null rather
            // than an empty array.
            return null;
        }
    }

    @Override public int count(Level priority) {
        synchronized (storage) {
            return header.pendingCount(priority);
        }
    }

    @Override public boolean handle(int count, Level priority) {
        try {
            synchronized (storage) {
                // advance does nothing and returns -1 once the region is empty, so a count larger
                // than the pending number stops moving at the empty point.
                for (int i = 0; i < count; i++) {
                    header.advance(priority);
                }
                // The advanced offsets are written and synced to disk so consumed events stay
                // consumed after a restart.
                writeHeader();
            }
            return true;
        } catch (IOException e) {
            Logger2.error("FileEventDaoImpl",
                       "Error when delete events. " + e.getMessage());
            return false;
        }
    }

    public void setResultListener(FileStorage storage) {
        this.storage = storage;
    }

    public void setErrorListener(FileHeader header) {
        // Locks on storage, so this throws a NullPointerException unless setResultListener ran
        // first.
        synchronized (storage) {
            this.header = header;
        }
    }

    protected ParamMap readParams(ByteBuffer buffer) {
        ParamMap map = new ParamMap();
        // Five numbered pairs are always consumed; a pair whose key or value is null is read but
        // not stored.
        for (int i = 1; i <= 5; i++) {
            String key = readString(buffer);
            String value = readString(buffer);
            if (key != null && value != null) {
                map.put(i, key, value);
            }
        }
        // A count prefix follows; every extra pair is passed to putExtra, nulls included.
        int count = buffer.getInt();
        for (int j = 0; j < count; j++) {
            String key = readString(buffer);
            String value = readString(buffer);
            map.putExtra(key, value);

        }
        return map;
    }

    protected String readString(ByteBuffer buffer) {
        int anchor;
        anchor = buffer.getInt();
        // A prefix of -1, or any length above 4096, returns null after consuming only the four
        // prefix bytes.
        if (anchor != -1 && anchor <= 4096) {
            byte[] strBytes = new byte[anchor];
            buffer.get(strBytes);
            try {
                return new String(strBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger2.exception("FileEventDaoImpl", "getString error. ", e);
            }
        }
        return null;
    }

    /**
     * Callers hold the storage lock; the header goes to position 0 and is forced to disk before
     * returning.
     */
    private void writeHeader() throws IOException {
        storage.seek(0L);
        ByteBuffer buffer = header.toBuffer();
        storage.write(buffer);
        storage.sync();
    }
}
