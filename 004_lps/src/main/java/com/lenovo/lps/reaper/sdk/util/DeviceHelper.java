/*
 * Process-wide singleton that holds a Context. initialize must run before getDeviceId, which
 * returns the first entry of the array from getDeviceIdAndType.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.device.DeviceIdentify;

/**
 * The device id for the game SDK (GameTracker.Util.getDeviceId), read from the analytics SDK's
 * DeviceIdentify: IMEI, else MAC, else Android id.
 */
public final class DeviceHelper {

	public static final DeviceHelper instance = new DeviceHelper();

	private Context context;

	private DeviceHelper() {
	}

	public void initialize(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		return DeviceIdentify.getInstance(context).getDeviceIdAndType()[0];
	}
}
