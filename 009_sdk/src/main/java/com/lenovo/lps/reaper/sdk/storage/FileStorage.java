/*
 * Wraps one random-access file and its channel for positioned reads, writes and forced syncs. The
 * path is either given directly or, with a Context, built once under the app's private files
 * directory, after deleting older data files that share the name prefix but not the current
 * suffix. open must run before seek, read, write or sync, since the channel is null until then;
 * calling open again closes the previous file and reopens the same path.
 */
package com.lenovo.lps.reaper.sdk.storage;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileStorage {

    private String directory;
    private boolean opened;
    private String path;
    private Context context;
    private RandomAccessFile file;
    private FileChannel channel;

    public FileStorage(String path) {
        this.path = path;
    }

    public FileStorage(Context context) {
        this.context = context;
    }

    public final void open() {
        // The opened guard means the directory and path are derived only on the first open; later
        // calls reuse the stored path.
        if (context != null && !opened) {
            // With the usual data directory /data this yields /data/data/<package>/files/.
            directory = new StringBuilder(Environment.getDataDirectory().getAbsolutePath()).append("/data/").append(context.getPackageName()).append("/files/").toString();
            File file = new File(directory);
            boolean flag = file.exists() || file.mkdirs();
            // sneakyThrow lets the IOException leave open even though open declares no checked
            // exception.
            if (!flag) throw sneakyThrow(new IOException("Create directory fail."));
            cleanStaleFiles();
            path = new StringBuilder(directory).append("lenovo_reaper.db").append(13).toString();
        }
        // Releases any channel and file from an earlier open before the fields are replaced.
        closeFile();
        try {
            file = new RandomAccessFile(new File(path), "rw");
            channel = file.getChannel();
        } catch (IOException ioexception) {
            // The failure is only logged and not rethrown; opened is still set to true below.
            Log.e("FileStorage", new StringBuilder("Error to Close or Create DataFile. ").append(ioexception.getMessage()).toString());
        }
        opened = true;
    }

    private void cleanStaleFiles() {
        try {
            File[] files = new File(directory).listFiles();
            // If listFiles returns null, the resulting exception is caught below and no files are
            // deleted.
            for (int i = 0; i < files.length; i++) {
                String s = files[i].getName();
                if (s.startsWith("lenovo_reaper.db") && !s.endsWith(String.valueOf(13)) && !files[i].delete())
                    Logger.warningTagged("FileStorage", new StringBuilder("Delete fail: ").append(files[i].getAbsolutePath()).toString());
            }

        } catch (Exception exception) {
            Logger.errorTagged("FileStorage", new StringBuilder("Delete DataFile Exception. ").append(exception.getMessage()).toString(), exception);
        }
    }

    private void closeFile() {
        if (channel != null) try {
            channel.close();
            SystemClock.sleep(20L);
        } catch (IOException ioexception) {
        }

        if (file != null) try {
            file.close();
            SystemClock.sleep(20L);
            return;
        } catch (IOException ignored) {
            return;
        }
    }

    public final void seek(Long position) throws IOException {
        channel.position(position.longValue());
    }

    public final int write(ByteBuffer byteBuffer) throws IOException {
        return channel.write(byteBuffer);
    }

    public final void read(ByteBuffer byteBuffer) throws IOException {
        // clear then flip leaves the buffer holding just the bytes read, ready to be consumed from
        // position zero.
        byteBuffer.clear();
        channel.read(byteBuffer);
        byteBuffer.flip();
    }

    public final void sync() throws IOException {
        // force(true) writes out both file content and metadata.
        channel.force(true);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
