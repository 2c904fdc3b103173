package com.lenovo.lps.reaper.sdk.device;

import android.content.Context;
import android.os.PowerManager;

public final class ScreenStatus {

	private ScreenStatus() {
	}

	/**
	 * An unknown state counts as on, so traffic is not held back by it.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm == null || pm.isInteractive();
	}
}
