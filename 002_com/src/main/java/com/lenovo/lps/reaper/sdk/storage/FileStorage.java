/*
 * Wraps a RandomAccessFile and its FileChannel for positioned reads and writes of the event file.
 * When a Context is set, open() first places the file under the app's private files directory and,
 * on the first open, deletes older file generations. It then closes any earlier handles and
 * reopens the file in read-write mode. seek, read, write and sync all go through the channel, so
 * open must have created it first.
 */
package com.lenovo.lps.reaper.sdk.storage;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import lombok.SneakyThrows;

public final class FileStorage {

    /**
     * 数据文件所在目录
     */
    private String dataDirectory;

    /**
     * 数据文件名
     */
    private String dataFilePath;

    private boolean opened;

    private RandomAccessFile dataFile;

    private FileChannel channel;

    private Context context;

    public FileStorage(String databasePath) {
        this.dataFilePath = databasePath;
    }

    public final void open() {
        if (context != null) {
            prepareDirectory();
        }
        openDataFile();
        // Set regardless of whether openDataFile logged an error; it only gates the one-time
        // directory setup.
        opened = true;
    }

    /**
     * SneakyThrows lets the directory-creation IOException escape open() without a throws clause.
     */
    @SneakyThrows
    private void prepareDirectory() {
        if (!opened) {
            dataDirectory = Environment.getDataDirectory().getAbsolutePath() + "/data/"
                    + context.getPackageName() + "/files/";
            File dir = new File(dataDirectory);
            if (!dir.exists()) {
                boolean created = dir.mkdirs();
                if (!created) {
                    throw new IOException("Create directory fail.");
                }
            }
            deleteStaleFiles();
        }
        // Recomputed on every open with a Context, reusing the directory chosen on the first open.
        dataFilePath = dataDirectory + "lenovo_reaper.db14";
    }

    private void openDataFile() {
        try {
            // Closing first releases any earlier handles before reopening; the new channel starts
            // at position 0.
            close();

            dataFile = new RandomAccessFile(new File(dataFilePath), "rw");
            channel = dataFile.getChannel();

        } catch (IOException e) {
            Logger2.error("FileStorage",
                       "Error to Close or Create DataFile. " + e.getMessage());
        }
    }

    /**
     * 删除已经过期的版本文件
     */
    private void deleteStaleFiles() {
        try {
            File dir = new File(dataDirectory);
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String fn = files[i].getName();
                    // Removes files that share the data file's prefix but don't end in 14, keeping
                    // only the current generation; a name ending in 13 would be deleted.
                    if (fn.startsWith("lenovo_reaper.db") && !fn.endsWith("14")) {
                        boolean isDel = files[i].delete();
                        if (!isDel) {
                            Logger2.warn("FileStorage",
                                       "Delete fail: " + files[i].getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.exception("FileStorage",
                      "Delete DataFile Exception. " + e.getMessage(),
                      e);
        }

    }

    public final void close() {
        if (channel != null) {
            try {
                channel.close();
                // Each close is followed by a 20 ms pause, and close errors are ignored.
                SystemClock.sleep(20);
            } catch (IOException e) {

            }
        }
        if (dataFile != null) {
            try {
                dataFile.close();
                SystemClock.sleep(20);
            } catch (IOException e) {
            }
        }
    }

    public final void seek(Long pos) throws IOException {
        channel.position(pos);
    }

    public final int write(ByteBuffer buffer) throws IOException {
        return channel.write(buffer);
    }

    public final void read(ByteBuffer buffer) throws IOException {
        // Fills from the current position up to capacity, or fewer bytes at end of file, then
        // flips so the caller reads only what arrived.
        buffer.clear();
        channel.read(buffer);
        buffer.flip();
    }

    public final void sync() throws IOException {
        // Passing true flushes the file's metadata as well as its content.
        channel.force(true);
    }
}
