/*
 * Holds the ordinal of LV1, which is 1; reordering the Level constants would change this value.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class LevelConstants {
	 public static final int defaultLevel = Level.LV1.ordinal();
}
