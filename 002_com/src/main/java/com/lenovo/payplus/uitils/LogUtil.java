/*
 * Static logging helpers that prefix each message with PRO_NAME and send it to logcat under the
 * given tag, or under PRO_NAME when no tag is given. The i, w and e families check their level
 * flag and then pass the message to write, while d logs unconditionally. The Throwable overloads
 * append the whole cause chain from getStackTraceString. init prepares a log file on external
 * storage and opens logStream on it.
 */
package com.lenovo.payplus.uitils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogUtil {

	private LogUtil() {
	}

	static final String TAG = LogUtil.class.getSimpleName();

	/**
	 * All four level flags below compare against this threshold. With 2, DEBUG (2>=2), INFO, WARN
	 * and ERROR all come out true.
	 */
	static final int LOGCAT_LEVEL = 2;
	static final int FILE_LOG_LEVEL = 4;


	static final int LOG_LEVEL_ERROR = 16;
	static final int LOG_LEVEL_WARN = 8;
	static final int LOG_LEVEL_INFO = 4;
	static final int LOG_LEVEL_DEBUG = 2;
	public static final boolean DEBUG = LOG_LEVEL_DEBUG >= LOGCAT_LEVEL;
	public static final boolean INFO = LOG_LEVEL_INFO >= LOGCAT_LEVEL;
	public static final boolean WARN = LOG_LEVEL_WARN >= LOGCAT_LEVEL;
	public static final boolean ERROR = LOG_LEVEL_ERROR >= LOGCAT_LEVEL;
	static final String LOG_FILE_NAME = "log.log";
	/**
	 * The two %t conversions each take a date argument and print the ISO date and the time; the
	 * three %s slots follow.
	 */
	static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";
	public static final String PRO_NAME = "gameSDK";

	/**
	 * Shared by all callers and replaced only inside the synchronized init, which first closes any
	 * earlier stream.
	 */
	static PrintStream logStream;

	static boolean initialized = false;

	public static void d(String content) {
		d(getTagInternal(), content);
	}

	public static void d(String myTag, String content) {
		Log.d(myTag, PRO_NAME + ":    " + content);
	}
	
	public static void d(String tag, String msg, Throwable tr) {

		d(tag, msg + '\n' + getStackTraceString(tr));
	}

	public static void i(String myTag) {
		i(getTagInternal(), myTag);
	}

	public static void i(String myTag, String content) {
		content = PRO_NAME + ":    " + content;
		if (INFO) {
			Log.d(myTag, content);
		}

		write("I", myTag, content, null);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		i(tag, msg + '\n' + getStackTraceString(tr));
	}

	public static void w(String myTag) {
		w(getTagInternal(), myTag);
	}

	public static void w(String myTag, String content) {
		content = PRO_NAME + ":    " + content;
		if (WARN) {
			Log.d(myTag, content);
		}

		write("W", myTag, content, null);
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		w(tag, msg + '\n' + getStackTraceString(tr));
	}

	public static void e(String myTag) {
		e(getTagInternal(), myTag);
	}
	
	public static void e(Throwable tr) {
		e(getTagInternal(), getStackTraceString(tr));
	}

	public static void e(String myTag, String content) {
		content = PRO_NAME + ":    " + content;
		if (ERROR) {
			Log.d(myTag, content);
		}

		write("E", myTag, content, null);
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		e(tag, msg + '\n' + getStackTraceString(tr));
	}
	

	private static String getStackTraceString(Throwable tr) {
		// Walks the getCause chain, writing each throwable's toString line and then one
		// tab-indented "at" line per stack frame. A null argument yields the empty string.
		StringBuffer buf = new StringBuffer();
		while (tr != null) {
			StackTraceElement[] trace = tr.getStackTrace();
			buf.append(tr.toString());
			buf.append("\n");

			for (int i = 0; i < trace.length; i++) {
				buf.append("\tat ");
				buf.append(trace[i].toString());
				buf.append("\n");
			}
			tr = tr.getCause();
		}
		return buf.toString();
	}

	private static void write(String level, String myTag, String content,
			Throwable tr) {
	}

	public synchronized static void init() {
		// Only a successful run sets initialized. A missing SD card or any exception leaves it
		// false, so a later call tries again.
		if (initialized)
			return;

		try {
			File sdRoot = getSDRootFile();
			if (null == sdRoot) {
				return;
			}
			File logFile = new File(sdRoot, LOG_FILE_NAME);

			// if the file length more than 2m, rebuild
			if (logFile.exists() && logFile.length() > 2 * 1024 * 1024) {
				logFile.delete();
			}
			logFile.createNewFile();

			Log.d(TAG, " : Log to file : " + logFile);
			if (logStream != null) {
				logStream.close();
			}
			// Opened in append mode with autoflush on, so each println reaches the file without an
			// explicit flush.
			logStream = new PrintStream(new FileOutputStream(logFile, true),
					true);

			initialized = true;

		} catch (Exception e) {
			Log.e(TAG, "init log stream failed", e);
		}
	}

	public static boolean isSdCardAvailable() {
		try {
			// Any exception from the storage state check counts as unavailable.
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			return false;
		}
	}

	public static File getSDRootFile() {
		if (isSdCardAvailable()) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	private static String getTagInternal() {
		return PRO_NAME;
	}
}
