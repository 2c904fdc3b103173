package com.lenovo.lps.reaper.sdk.util;

/**
 * Current log level, taken from the default level.
 */
public final class LogLevels {
	public static final int logLevel = DefaultLogLevel.defaultLevel; 
}
