package com.lenovo.lps.reaper.sdk.util;

/**
 * Log levels.
 */
public enum LogLevel {
	LV0, LV1;
}
