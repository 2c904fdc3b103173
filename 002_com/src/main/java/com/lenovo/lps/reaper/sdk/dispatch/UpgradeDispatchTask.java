/*
 * Scans the app's own files directory for event files in older storage formats, reports their
 * events, and deletes each file once nothing is left in it. run builds the directory path, filters
 * it with OtherAppFileFilter2, and passes each match to processFile, which picks a reader by name
 * prefix. db14 and db11 files go through the Dispatcher path, which queries LV0 and then LV1. db6
 * and db3 files go through the EventDaoBase path of load, post, then mark. Upload metadata is
 * parsed from the file path, and a file that fails or is only partly reported is kept for a later
 * run.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.api.Dispatcher;
import com.lenovo.lps.reaper.sdk.session.SessionRecord;
import com.lenovo.lps.reaper.sdk.protocol.FileEventDaoImpl;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.h.params.ParamMapParser;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventBatch;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventDaoBase;
import com.lenovo.lps.reaper.sdk.storage.fileevent.FileEventDaoV3;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler2;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.io.File;

public final class UpgradeDispatchTask implements Runnable {
	private static final String TAG = "UpgradeDispatchTask";
	private Context context;

	public UpgradeDispatchTask(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void run() {
		StringBuilder builder = new StringBuilder();
		// Builds <data dir>/data/<package>/files/, for example /data/data/com.example/files/ when
		// the data directory is /data.
		builder.append(Environment.getDataDirectory().getAbsolutePath())
				.append(File.separator).append("data")
				.append(File.separator).append(context.getPackageName())
				.append(File.separator).append("files")
				.append(File.separator);

		String path = builder.toString();
		File appdataDir = new File(path);
		if (!appdataDir.exists()) {
			return;
		}

		File[] appdataSubFiles = listOtherAppFiles(appdataDir);
		// listFiles returns null on an I/O error or when the path is not a directory.
		if (appdataSubFiles == null) {
			return;
		}

		for (File file: appdataSubFiles) {
			processFile(file);
		}
	}

	private void processFile(File file) {
		String filePath = file.getAbsolutePath();
		String fileName = file.getName();
		// Skips a file that vanished between listing and processing, and skips a directory whose
		// name matches a prefix.
		if (!file.exists() || file.isDirectory()) {
			return;
		}

		boolean reportEnd = false;
		// Both db14 names share one reader. db3 uses FileEventDaoV3 on the db6 path, so that
		// reader has to be an EventDaoBase.
		if (fileName.startsWith("lenovo_reaper.db14") || fileName.startsWith("lenovo_game.db14")) {
			reportEnd = dispatchLegacyDb(filePath, new FileEventDaoImpl());
		} else if (fileName.startsWith("lenovo_reaper.db11")) {
			reportEnd = dispatchLegacyDb(filePath, new ParamMapParser());
		} else if (fileName.startsWith("lenovo_reaper.db6")) {
			reportEnd = dispatchDb6(filePath, new EventDaoBase());
		} else if (fileName.startsWith("lenovo_reaper.db3")) {
			reportEnd = dispatchDb6(filePath, new FileEventDaoV3());
		}

		// A file is removed only when its dispatch reports it fully drained. An exception or
		// leftover events keep it on disk.
		if (reportEnd) {
			file.delete();
		}
	}

	private boolean dispatchLegacyDb(String filePath, Dispatcher callback) {
		try {
			FileStorage storage = new FileStorage(filePath);
			callback.addRequestListener(storage);
			callback.addResponseListener(new StorageIndex());
			callback.start();

			EventReportHandler2 sender = new EventReportHandler2();
			// LV0 is posted and acknowledged through isTaskReady before the priority switches to
			// LV1 and LV1 is queried.
			Level priority = Level.LV0;
			SessionRecord otherAppInfo = parseFileName(filePath);
			// 1. report events with priority zero
			int numLv0 = sender.postEvents(callback.queryTasks(priority), otherAppInfo);
			callback.isTaskReady(numLv0, priority);
			Logger2.debug(TAG, "report data of lv0: " + numLv0);

			priority = Level.LV1;
			// 2. report events with priority one after lv0 has been reported
			int numLv1 = sender.postEvents(callback.queryTasks(priority), otherAppInfo);
			callback.isTaskReady(numLv1, priority);
			Logger2.debug(TAG, "report data of lv1: " + numLv1);

			// 3. test whether all reported
			if (callback.countTasks(Level.LV0) + callback.countTasks(Level.LV1) <= 0) {
				// Reached only when the LV0 and LV1 counts sum to zero or less. For example, 0 and
				// 0 returns true, while 0 and 3 keeps the file.
				return true;
			}
		} catch (Exception e) {
			Logger2.exception(TAG, "", e);
		}
		return false;
	}

	private boolean dispatchDb6(String filePath, EventDaoBase db6Format) {
		try {
			FileStorage storage = new FileStorage(filePath);
			db6Format.setBatch(new EventBatch(1000));
			db6Format.setStorage(storage);

			// 1. read db6 file
			db6Format.load();
			Logger2.debug(TAG, "events num: " + db6Format.countRemaining());

			// 2. report all events
			EventReportHandler2 sender = new EventReportHandler2();
			SessionRecord otherAppInfo = parseFileName(filePath);
			// markReported is given the count that postEvents returned, so after a partial post
			// the rest still shows in countRemaining.
			int reportNum = sender.postEvents(db6Format.getEvents(), otherAppInfo);
			Logger2.debug(TAG, "report events num: " + reportNum);

			// 3. remove events after reported
			db6Format.markReported(reportNum);

			// 4. test whether all reported
			if (db6Format.countRemaining() <= 0) {
				return true;
			}
		} catch (Exception e) {
			Logger2.exception(TAG, e.getMessage(), e);
		}
		return false;
	}

	private SessionRecord parseFileName(String filePath) {
		String fileName = filePath;
		// Splits on double underscores into at most nine parts, and the ninth part keeps any
		// further separators. For example, "a__b__c__d__e__f__1__2__true" gives flag 1, priority 2
		// and enabled true. Part 0 is not used.
		String[] infos = fileName.split("[_]{2}", 9);
		// Any other part count gives null, and postEvents still receives that null.
		if (infos.length != 9) {
			Logger2.warn(TAG, "invalid file name: " + fileName);
			return null;
		}
		SessionRecord otherAppInfo = null;
		try {
			int flag = Integer.parseInt(infos[6]);
			int priority = Integer.parseInt(infos[7]);
			otherAppInfo = new SessionRecord();
			otherAppInfo.setLabel(infos[3]);
			otherAppInfo.setSource(infos[2]);
			otherAppInfo.setKind(infos[5]);
			otherAppInfo.setCount(flag);
			otherAppInfo.setSize(priority);
			otherAppInfo.setHost(infos[4]);
			otherAppInfo.setExtra(infos[1]);
			otherAppInfo.setEnabled(Boolean.valueOf(infos[8]).booleanValue());

			Logger2.debug(TAG, "otherAppInfo: " + otherAppInfo.toString());
		} catch (Exception e) {
			// A non-numeric part 6 or 7 fails before the record is created, so null is returned.
			Logger2.warn(TAG, "invalid file name: " + fileName);
		}
		return otherAppInfo;
	}

	private File[] listOtherAppFiles(File appdataDir) {
		return appdataDir.listFiles(new OtherAppFileFilter2(this));
	}
}
