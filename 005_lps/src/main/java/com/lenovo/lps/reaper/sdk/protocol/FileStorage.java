/*
 * Gives positioned read, write and sync over one file through a FileChannel. When context is
 * non-null, open builds the path from the app's files directory, the data file name and version
 * 13, creating the directory and deleting files of other versions the first time; otherwise it
 * opens the path given to the constructor.
 */
package com.lenovo.lps.reaper.sdk.protocol;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileStorage {
	private Context context;

	private String directoryPath;
	private String filePath;

	private boolean initialized;

	private RandomAccessFile dataFile;
	private FileChannel channel;

	public FileStorage(String filePath_) {
		filePath = filePath_;
	}

	public void open() throws IOException {
		if (context != null) {
			prepareDirectory();
		}

		openDataFile();
		initialized = true;
	}

	private void prepareDirectory() throws IOException {
		// Directory work runs only until open has completed once; filePath is rebuilt on every
		// call as the directory plus DATA_FILE_NAME plus 13.
		if (!initialized) {
			directoryPath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName()
					+ "/files/";
			File file = new File(directoryPath);// 判断目录是否存在，不存在则建立
			if (!file.exists() && !file.mkdirs()) {
				throw new IOException("Create directory fail.");
			}
			deleteStaleFiles();
		}
		filePath = directoryPath + DATA_FILE_NAME + DATA_VERSION;
	}

	private void openDataFile() {
		try {
			// Closing first keeps a repeated open from leaving the earlier handle open; errors are
			// logged, not thrown.
			close();
			dataFile = new RandomAccessFile(new File(filePath), "rw");
			channel = dataFile.getChannel();
		} catch (IOException e) {
			Logger2.error(TAG, "Error to Close or Create DataFile. " + e.getMessage());
		}
	}

	private void deleteStaleFiles() {
		try {
			File localDirectory = new File(directoryPath);
			File[] files = localDirectory.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				String filename = files[i].getName();
				boolean file = filename.startsWith(DATA_FILE_NAME);
				boolean version = filename.endsWith(String.valueOf(DATA_VERSION));
				// Only files with the data name but another suffix are removed: DATA_FILE_NAME +
				// 12 is deleted, DATA_FILE_NAME + 13 kept.
				if (file && !version && !files[i].delete()) {
					Logger2.warn(TAG, "Delete fail: " + files[i].getAbsolutePath());
				}
			}
		} catch (Exception e) {
			Logger2.exception(TAG, "Delete DataFile Exception. " + e.getMessage(), e);
		}
	}

	public void close() {
		if (channel != null) {
			try {
				channel.close();
				// Pauses 20 ms after each close; IOExceptions are ignored, so close never throws.
				SystemClock.sleep(20L);
			} catch (IOException e) {
			}
		}

		if (dataFile != null) {
			try {
				dataFile.close();
				SystemClock.sleep(20L);
			} catch (IOException e) {
			}
		}
	}

	public void seek(Long offset) throws IOException {
		channel.position(offset);
	}

	public int write(ByteBuffer buffer) throws IOException {
		return channel.write(buffer);
	}

	public void read(ByteBuffer buffer) throws IOException {
		// clear before and flip after leave the buffer holding just the bytes read, from position
		// 0; at end of file it is left empty.
		buffer.clear();
		channel.read(buffer);
		buffer.flip();
	}

	public void sync() throws IOException {
		// true also flushes file metadata, not just content.
		channel.force(true);
	}

	private static final int DATA_VERSION = 13;
	private static final String DATA_FILE_NAME = "lenovo_reaper.db";
	private static final String TAG = "FileStorage";
}
