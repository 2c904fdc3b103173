/*
 * Two levels whose ordinals, LV0 = 0 and LV1 = 1, are used as integer values by LevelConstants.
 */
package com.lenovo.lps.reaper.sdk.util;

public enum Level {
	LV0, LV1;

	private Level() {
	}
}
