/*
 * Redirects where SQLite database files are placed. With no directory set, each override defers to
 * the wrapped context; with one set, getDatabasePath resolves the file under that directory, and
 * both openOrCreateDatabase overloads open that path directly, ignoring the mode, cursor factory
 * and error handler.
 */
package com.lenovo.lps.reaper.sdk.db.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class SdCardDatabaseContext extends ContextWrapper {
	public SdCardDatabaseContext(Context base) {
		super(base);
	}

	/**
	 * Null means the default location; the name is appended by plain string concatenation, so a
	 * directory needs a trailing separator.
	 */
	private String databaseDir = null;

	public void setDatabaseDir(String databaseDir) {
		this.databaseDir = databaseDir;
	}

	@Override
	public File getDatabasePath(String name) {
		if (databaseDir == null) {
			return super.getDatabasePath(name);
		}
		String status = Environment.getExternalStorageState();
		// Paths under /data/data/ skip the external storage check; any other path returns null
		// when storage is not mounted.
		if (!Environment.MEDIA_MOUNTED.equals(status)
				&& !databaseDir.startsWith("/data/data/")) {
			Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
			return null;
		}
		boolean result = true;
		File baseFile = new File(databaseDir);
		// Callers that relay another app's data hand in the database file itself.
		if (baseFile.isFile()) {
			return baseFile;
		}
		if(!baseFile.exists()){
			// mkdir creates only the last path level, and its result is not checked.
			baseFile.mkdir();
		}
		// "/sdcard/x/" + "a.db" gives "/sdcard/x/a.db"; without the trailing slash it would give
		// "/sdcard/xa.db".
		File dbFile = new File(databaseDir + name);

		if (!dbFile.exists()) {
			try {
				// A false result or an IOException makes the method return null instead of a file.
				result = dbFile.createNewFile();
			} catch (IOException e) {
				result = false;
			}
		}
		if (result) {
			return dbFile;
		} else {
			return null;
		}
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		if (databaseDir == null) {
			return super.openOrCreateDatabase(name, mode, factory);
		}
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		if (databaseDir == null) {
			return super.openOrCreateDatabase(name, mode, factory, errorHandler);
		}
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
}
