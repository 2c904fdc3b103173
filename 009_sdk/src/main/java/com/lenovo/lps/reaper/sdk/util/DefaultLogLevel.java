/*
 * Holds the default log level as the ordinal of LogLevel.LV0, which is 0.
 */
package com.lenovo.lps.reaper.sdk.util;

/**
 * Default log level.
 */
public final class DefaultLogLevel {
    public static final int defaultLevel = LogLevel.LV0.ordinal(); 
}
