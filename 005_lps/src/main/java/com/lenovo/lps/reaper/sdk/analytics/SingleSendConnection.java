/*
 * Receives the bind callbacks for SingleSendProcessManager and writes the result into its service
 * field. A connected binder is turned into a SingleSendProcess. A disconnect clears the field, so
 * the next bindSendService call binds again.
 */
package com.lenovo.lps.reaper.sdk.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.send.SingleSendProcessStub;
import com.lenovo.lps.reaper.sdk.util.Logger2;

final class SingleSendConnection implements ServiceConnection {
	public void onServiceDisconnected(ComponentName name) {
		Logger2.log("SingleSendProcessManager", "onServiceDisconnected");
		owner.service = null;
	}
	
	public void onServiceConnected(ComponentName name, IBinder binder) {
		owner.service = SingleSendProcessStub.asInterface(binder);
		if (owner.service != null) {
        	Logger2.log("SingleSendProcessManager", "get binder success! " + ConfigManager.getInstance().getAppToken());
        }
	}

	SingleSendConnection(SingleSendProcessManager owner) {
		this.owner = owner;
	}
	/**
	 * The owner's service field is package-private, which is what lets these callbacks set it
	 * directly.
	 */
	final SingleSendProcessManager owner;
}
