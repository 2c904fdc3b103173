/*
 * Static logging front end over android.util.Log with two independent switches. Untagged methods
 * write under a fixed tag, and apart from error and exception they write only when isDebugEnabled
 * is true. That holds after setForceEnabled(true), or when debugmms.txt existed on external
 * storage at the first check. Tagged methods use the caller's tag and depend only on the verbose
 * flag. The short alias methods near the end forward to these methods.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Logger {

    /**
     * Gates every *Tagged method and is independent of forceEnabled and the debug file; it is
     * changed only through setVerbose.
     */
    private static boolean verbose = false;

    private final static String TAG = "AnalyticsTrackerLog";

    private static boolean fileDebug = false;

    private static boolean forceEnabled = false;

    /**
     * Makes the file check happen once, so creating or deleting debugmms.txt later has no effect
     * until the process restarts.
     */
    private static boolean checked = false;

    public static void setForceEnabled(boolean enable) {
        forceEnabled = enable;
    }

    public static boolean isDebugEnabled() {
        if (!checked) {
            checked = true;
            File debugFile = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/debugmms.txt");
            fileDebug = debugFile.exists();
        }
        if (forceEnabled || fileDebug) {
            return true;
        }
        return false;
    }

    public static void info(String s) {
        infoLog("[info] " + s);
    }

    public static void status(String s) {
        verboseLog("[status] " + s);
    }

    public static void call(String s) {
        debugLog("[call] " + s);
    }

    public static void warning(String s) {
        String logStr = "[warning] " + s;
        if (isDebugEnabled()) {
            Log.w(TAG, logStr);
        }
    }

    /**
     * error writes unconditionally, unlike warning, which needs isDebugEnabled.
     */
    public static void error(String s) {
        String logStr = "[error] " + s;
        Log.e(TAG, logStr);
    }
    
    public static void verboseLog(String s) {
        if (isDebugEnabled()) {
            Log.v(TAG, s);
        }
    }

    public static void debugLog(String log) {
        if (isDebugEnabled()) {
            Log.d(TAG, log);
        }
    }

    public static void infoLog(String log) {
        if (isDebugEnabled()) {
            Log.i(TAG, log);
        }
    }

    public static void setVerbose(boolean veb)
    {
        verbose = veb;
    }
    
    public static boolean isVerbose() {
        return verbose;
    }
    
    public static void verboseTagged(String tag, String log)
    {
        if (verbose)
        {
            Log.v(tag, log);
        }
    }
    
    public static void infoTagged(String tag, String log)
    {
        if (verbose)
        {
            Log.i(tag, log);
        }
    }
    
    public static void debugTagged(String tag, String log)
    {
        if (verbose)
        {
            Log.d(tag, log);
        }
    }
    
    public static void warningTagged(String tag, String log)
    {
        if (verbose)
        {
            Log.w(tag, log);
        }
    }
    
    /**
     * Writes in both modes: with verbose on it logs the full stack trace, and otherwise it logs
     * one line.
     */
    public static void errorTagged(String tag, String log, Throwable t)
    {
        if (verbose)
        {
            Log.e(tag, log, t);
        }
        else
        {
            // For example, log "upload failed" with an IOException whose message is "timeout"
            // gives "upload failed, class java.io.IOException, timeout".
            String msg = log + ", " + t.getClass() + ", " + t.getMessage();
            Log.e(tag, msg);
        }
    }

    // The names below are the ones the 005 analytics core calls.
    public static void setShowLog(boolean show) {
        // This sets only forceEnabled, so setShowLog(false) still leaves logging on when the debug
        // file was found.
        setForceEnabled(show);
    }

    public static boolean isEnabled() {
        return isDebugEnabled();
    }

    public static void section(String s) {
        infoLog(s);
    }

    public static void divider(String s) {
        infoLog(s);
    }

    public static void i(String s) {
        info(s);
    }

    public static void log(String s) {
        debugLog(s);
    }

    public static void d(String s) {
        debugLog(s);
    }

    public static void debug(String s) {
        debugLog(s);
    }

    public static void e(String s) {
        error(s);
    }

    public static void warn(String s) {
        warning(s);
    }

    public static void exception(Throwable t) {
        // Always logs with the stack trace, whereas debugException logs only when isDebugEnabled
        // is true.
        Log.e(TAG, "[error] " + t.getMessage(), t);
    }

    public static void logException(Throwable t) {
        exception(t);
    }

    public static void debugException(Throwable t) {
        if (isDebugEnabled()) {
            Log.d(TAG, "[debug] " + t.getMessage(), t);
        }
    }
}
