/*
 * Holds the single binding to the send service. bindSendService starts and binds the service when
 * no interface is held, and the connection callback fills in service. getService returns that
 * field, which may still be null.
 */
package com.lenovo.lps.reaper.sdk.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.send.SingleSendProcess;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class SingleSendProcessManager {
	private static SingleSendProcessManager INSTANCE = new SingleSendProcessManager();
	public static SingleSendProcessManager getInstance() {return INSTANCE;}
	
	private SingleSendProcessManager() {
		service = null;
		connection = new SingleSendConnection(this);
	}
	
	public SingleSendProcess getService() {
		return service;
	}
	
	/** Whether the service is there: bound, or found by the system (its connection comes later, on the main thread). */
	public boolean bindSendService() {
		// If an interface is already held, the service counts as found and no bind is attempted.
		boolean found = service != null;
		try {
			if (service == null) {
				Intent serviceName = new Intent();
				serviceName.setClassName("com.lenovo.lps.service", "com.lenovo.lps.service.send.SingleSendService");
				
				ConfigManager.getInstance().getContext().startService(serviceName);

				found = ConfigManager.getInstance().getContext().bindService(serviceName, connection, Context.BIND_AUTO_CREATE);
				// This blocks the calling thread for two seconds. If that thread is the main
				// thread, the connection callback cannot arrive during the wait.
				Thread.sleep(2000);// allow time for the service connection
			}
		}catch(Exception e) {
			Logger.logException(e);
		}
		return found;
	}
	
	SingleSendProcess service;
	private ServiceConnection connection;
}
