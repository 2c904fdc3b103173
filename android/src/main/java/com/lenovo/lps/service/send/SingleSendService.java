/*
 * Binds callers to a send stub that appends each event line to the static SENT list and answers
 * true.
 */
package com.lenovo.lps.service.send;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.lps.send.SingleSendProcessStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the single-send service of another app (package com.lenovo.lps.service), which
 * sends the events of every app on the device from one process. It takes each event line and keeps
 * it.
 */
public class SingleSendService extends Service {

	/** Every event line sent to the service, oldest first. */
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

	private final SingleSendProcessStub binder = new SingleSendProcessStub() {
		@Override
		public boolean send(String line) {
			// add on the synchronized list always returns true, so every send reports success.
			return SENT.add(line);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
