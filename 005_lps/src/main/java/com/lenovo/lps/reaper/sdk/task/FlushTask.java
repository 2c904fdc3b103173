package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.analytics.SingleSendProcessManager;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;

/**
 * For send type 3: binds the single-send service and records whether it is there (send status 0)
 * or not (1), which EventSaveTask waits for.
 */
final class FlushTask implements Runnable {

	@Override
	public void run() {
		SingleSendProcessManager.getInstance().bindSendService();
		ConfigManager.getInstance().setSendStatus(SingleSendProcessManager.getInstance().getService() != null ? 0 : 1);
	}
}
