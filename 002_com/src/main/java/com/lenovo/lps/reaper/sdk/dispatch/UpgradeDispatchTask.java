package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.api.SdkCallback;
import com.lenovo.lps.reaper.sdk.model.EventRecord;
import com.lenovo.lps.reaper.sdk.storage.FileEventDaoImpl;
import com.lenovo.lps.reaper.sdk.storage.FileHeader;
import com.lenovo.lps.reaper.sdk.storage.FileStorage;
import com.lenovo.lps.reaper.sdk.storage.db11.Db11Format;
import com.lenovo.lps.reaper.sdk.storage.db6.BatchedDb6Reader;
import com.lenovo.lps.reaper.sdk.storage.db6.Db6Format;
import com.lenovo.lps.reaper.sdk.storage.fileevent.FileEventDaoV3;
import com.lenovo.lps.reaper.sdk.upload.EventSender;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Priority;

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
		builder.append(Environment.getDataDirectory().getAbsolutePath())
				.append(File.separator).append("data")
				.append(File.separator).append("files")
				.append(File.separator);

		String path = builder.toString();
		File appdataDir = new File(path);
		if (!appdataDir.exists()) {
			return;
		}

		File[] appdataSubFiles = listOtherAppFiles(appdataDir);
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
		if (!file.exists() || file.isDirectory()) {
			return;
		}

		boolean reportEnd = false;
		if (fileName.startsWith("lenovo_reaper.db14") || fileName.startsWith("lenovo_game.db14")) {
			reportEnd = dispatchLegacyDb(filePath, new FileEventDaoImpl());
		} else if (fileName.startsWith("lenovo_reaper.db11")) {
			reportEnd = dispatchLegacyDb(filePath, new Db11Format());
		} else if (fileName.startsWith("lenovo_reaper.db6")) {
			reportEnd = dispatchDb6(filePath, new Db6Format());
		} else if (fileName.startsWith("lenovo_reaper.db3")) {
			reportEnd = dispatchLegacyDb(filePath, new FileEventDaoV3());
		}

		if (reportEnd) {
			file.delete();
		}
	}

	private boolean dispatchLegacyDb(String filePath, SdkCallback callback) {
		try {
			FileStorage storage = new FileStorage(filePath);
			callback.setErrorListener(new FileHeader());
			callback.setResultListener(storage);
			callback.stop();

			EventSender sender = new EventSender();
			Priority priority = Priority.LV0;
			EventRecord otherAppInfo = parseFileName(filePath);
			// 1. report events with priority zero
			int numLv0 = sender.report(callback.query(priority), otherAppInfo);
			callback.handle(numLv0, priority);
			Logger2.debug(TAG, "report data of lv0: " + numLv0);

			priority = Priority.LV1;
			// 2. report events with priority one after lv0 has been reported
			int numLv1 = sender.report(callback.query(priority), otherAppInfo);
			callback.handle(numLv1, priority);
			Logger2.debug(TAG, "report data of lv1: " + numLv1);

			// 3. test whether all reported
			if (callback.count(Priority.LV0) + callback.count(Priority.LV1) <= 0) {
				return true;
			}
		} catch (Exception e) {
			Logger2.exception(TAG, "", e);
		}
		return false;
	}

	private boolean dispatchDb6(String filePath, Db6Format db6Format) {
		try {
			FileStorage storage = new FileStorage(filePath);
			db6Format.setReader(new BatchedDb6Reader(1000));
			db6Format.setStorage(storage);

			// 1. read db6 file
			db6Format.load();
			Logger2.debug(TAG, "events num: " + db6Format.getEventCount());

			// 2. report all events
			EventSender sender = new EventSender();
			EventRecord otherAppInfo = parseFileName(filePath);
			int reportNum = sender.report(db6Format.getEvents(), otherAppInfo);
			Logger2.debug(TAG, "report events num: " + reportNum);

			// 3. remove events after reported
			db6Format.removeReported(reportNum);

			// 4. test whether all reported
			if (db6Format.getEventCount() <= 0) {
				return true;
			}
		} catch (Exception e) {
			Logger2.exception(TAG, e.getMessage(), e);
		}
		return false;
	}

	private EventRecord parseFileName(String filePath) {
		String fileName = filePath;
		String[] infos = fileName.split("[_]{2}", 9);
		if (infos.length != 9) {
			Logger2.warn(TAG, "invalid file name: " + fileName);
			return null;
		}
		EventRecord otherAppInfo = null;
		try {
			int flag = Integer.parseInt(infos[6]);
			int priority = Integer.parseInt(infos[7]);
			otherAppInfo = new EventRecord();
			otherAppInfo.setAppToken(infos[3]);
			otherAppInfo.setPackageName(infos[2]);
			otherAppInfo.setVersion(infos[5]);
			otherAppInfo.setFlag(flag);
			otherAppInfo.setPriority(priority);
			otherAppInfo.setBuildId(infos[4]);
			otherAppInfo.setSdkVersion(infos[1]);
			otherAppInfo.setOnline(Boolean.valueOf(infos[8]).booleanValue());

			Logger2.debug(TAG, "otherAppInfo: " + otherAppInfo.toString());
		} catch (Exception e) {
			Logger2.warn(TAG, "invalid file name: " + fileName);
		}
		return otherAppInfo;
	}

	private File[] listOtherAppFiles(File appdataDir) {
		return appdataDir.listFiles(new OtherAppFileFilter2(this));
	}
}
