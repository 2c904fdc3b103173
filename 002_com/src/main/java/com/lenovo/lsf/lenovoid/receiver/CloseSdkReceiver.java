/*
 * Receiver tied to one activity, which finishes that activity when the close-all action arrives
 * and ignores every other action.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Finishes its screen when "CLOSE_SDK_ALL_ACTIVITIES" is broadcast. */
public class CloseSdkReceiver extends BroadcastReceiver {
	private final Activity activity;

	public CloseSdkReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant side means an intent with a null action is ignored rather
		// than throwing.
		if ("CLOSE_SDK_ALL_ACTIVITIES".equals(intent.getAction())) {
			activity.finish();
		}
	}
}
