/*
 * Reads one boolean from the application's manifest meta-data once, at init. Missing meta-data, a
 * missing key or any lookup failure leaves the switch off.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * On in test mode ("lenovo:isTestMode"): every event then goes at the top priority.
 */
final class FeatureSwitch {

	/**
	 * False until init runs.
	 */
	private boolean featureOn;

	public void init(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			featureOn = ai.metaData != null && ai.metaData.getBoolean("lenovo:isTestMode");
		} catch (Exception e) {
			featureOn = false;
		}
	}

	public boolean isFeatureOn() {
		return featureOn;
	}
}
