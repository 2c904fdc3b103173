/*
 * Each network request task runs these checks in order: reporting traffic must be permitted
 * (unless the subclass chose to skip that check), the network must be available, the subclass's
 * isReady() must hold, and the screen must be on or the configuration must allow screen-off
 * traffic. Only when all pass does run() call doRequest(). setContext must be called before any
 * task runs, since run() uses the shared context to reach the power service.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.os.PowerManager;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * 
 * 所有网络请求线程的抽象父类，提供网络和流量的判断功能
 * 
 */
public abstract class AbstractReaperHttpRequestTask implements Runnable {
	/**
	 * When true, run() bypasses only the AnalyticsTracker permission check; the network, readiness
	 * and screen checks still apply.
	 */
	private boolean skipTrafficCheck = false;

	public AbstractReaperHttpRequestTask() {
	}

	// 允许跳过流量许可检查
	public AbstractReaperHttpRequestTask(boolean skipTrafficCheck) {
		this.skipTrafficCheck = skipTrafficCheck;
	}

	/**
	 * Static and shared by every task. run() dereferences it once the first three checks pass, so
	 * it must be set before then.
	 */
	private static Context appContext = null;

	public static void setContext(Context context) {
		appContext = context;
	}

	public void run() {
		// check if traffic is permitted
		if (skipTrafficCheck == false
				&& !AnalyticsTracker.getInstance().isPermitReportData()) {
			Logger.infoTagged("AbstractReaperHttpRequestTask",
					"traffic is not permitted.");
			Logger.warning("network traffic is not permitted");
			return;
		}

		// check if network is online
		if (!NetworkState.isNetworkAvailable()) {
			Logger.infoTagged("AbstractReaperHttpRequestTask", "network is not ok.");
			Logger.warning("network is offline");
			return;
		}
		// Hook for subclasses to add their own precondition; this default always returns true.
		if (!isReady()) {
			Logger.infoTagged("AbstractReaperHttpRequestTask", "not ready.");
			return;
		}
		// if the screen is off and the configuration forbids it, don't send data
		PowerManager powerManager = (PowerManager) appContext
				.getSystemService(Context.POWER_SERVICE);
		if (!powerManager.isScreenOn()
				&& ConfigManager.getInstance().isScreenOffNoTraffic()) {
			Logger.warning("network traffic when screen off is not permitted.");
			return;
		}
		doRequest();
	}

	protected abstract void doRequest();

	protected boolean isReady() {
		return true;
	}

}
