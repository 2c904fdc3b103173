/*
 * Re-exports LevelConstants.defaultLevel, which is 1, the ordinal of Level.LV1.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class DefaultLevel {
	public static final int defaultLevel = LevelConstants.defaultLevel;
}
