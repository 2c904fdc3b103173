package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.analytics.SingleSendProcessManager;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;

/**
 * For send type 3: binds the single-send service and records whether the system has it (send
 * status 0) or not (1), which EventSaveTask waits for. Its connection may come only after the app's
 * start has left the main thread.
 */
final class FlushTask implements Runnable {

	@Override
	public void run() {
		ConfigManager.getInstance().setSendStatus(SingleSendProcessManager.getInstance().bindSendService() ? 0 : 1);
	}
}
