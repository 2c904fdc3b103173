/*
 * Wraps android.util.Log so that every call logs at debug level with logPrefix before the message,
 * whatever level the method name suggests. info, warn and error also append a timestamped line to
 * printStream when a stream is set and has not failed. Otherwise they clear writing. The Throwable
 * variants append the trace of the exception and of every cause.
 */
package com.lenovo.lsf.lenovoid.util;

import android.util.Log;

import java.io.PrintStream;
import java.util.Date;

public class LenovoLog {

    static final String CLASS_NAME = LenovoLog.class.getSimpleName();

    /**
     * This is public and mutable, and a change affects every later message, including the tag used
     * by debug(String).
     */
    public static String logPrefix = "lenovoID";

    /**
     * The output stream to use for write log.
     */
    static PrintStream printStream;

    /**
     * Default is false.
     */
    static boolean writing = false;

    private LenovoLog() {
    }

    public static void debug(String msg) {
        debugTagged(logPrefix, msg);
    }

    public static void debug(String tag, String msg) {
        debugTagged(tag, msg);
    }

    public static void debugTagged(String tag, String msg) {
        Log.d(tag, logPrefix + ":   " + msg);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable e) {
        debugTagged(tag, msg + "\n" + stackTraceToString(e));
    }

    public static void info(String tag, String msg) {
        String logInfo = logPrefix + ":   " + msg;
        Log.d(tag, logInfo);
        writeToFile("I", tag, logInfo);
    }

    public static void warn(String tag, String msg) {
        String logInfo = logPrefix + ":   " + msg;
        Log.d(tag, logInfo);
        writeToFile("W", tag, logInfo);
    }

    public static void error(String tag, String msg) {
        String logInfo = logPrefix + ":   " + msg;
        Log.d(tag, logInfo);
        writeToFile("E", tag, logInfo);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable e) {
        error(tag, msg + "\n" + stackTraceToString(e));
    }

    /**
     * Walks the getCause chain, so an exception that wraps one cause gives two blocks, each headed
     * by its toString. A null throwable gives an empty string.
     */
    private static String stackTraceToString(Throwable up) {
        StringBuffer stringBuffer = new StringBuffer();
        Throwable trace = up;
        while (trace != null) {
            StackTraceElement[] traceElements = trace.getStackTrace();
            stringBuffer.append(trace.toString());
            stringBuffer.append("\n");
            for (int i = 0; i < traceElements.length; i++) {
                stringBuffer.append("\tat ");
                stringBuffer.append(traceElements[i].toString());
                stringBuffer.append("\n");
            }
            trace = trace.getCause();
        }
        return stringBuffer.toString();
    }

    private static void writeToFile(String level, String tag, String msg) {
        // checkError flushes the stream and reports whether any earlier write failed. Once it is
        // true, no further lines are written and writing is cleared under the class lock.
        if (printStream == null || printStream.checkError()) {
            synchronized (LenovoLog.class) {
                writing = false;
            }
        } else {
            Date now = new Date();
            // %tF and %tT format the same Date as an ISO date and a 24-hour time, followed by the
            // bracketed level and tag.
            printStream.printf("[%tF %tT][%s][%s]%s", now, now, level, tag, msg);
            printStream.println();
        }
    }

}
