/*
 * Base for the SDK's HTTP tasks: run checks a fixed series of gates and, only when all pass, calls
 * beforeRequest, sendRequest and afterRequest in that order. The gates, in order, are report
 * permission (skippable per task), transfer permission, network availability, the subclass's
 * isReady and a screen-off rule. The first gate that fails ends run after a log line.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.device.ScreenStatus;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public abstract class ReaperHttpRequestTask implements Runnable {

	private boolean skipTrafficCheck = false;
    /**
     * Static, so one context serves every task; it is handed to isScreenOn unchanged, so
     * setContext should be called before tasks run.
     */
    private static Context appContext;

	public ReaperHttpRequestTask() {
	}

	public ReaperHttpRequestTask(boolean skipTrafficCheck) {
		this.skipTrafficCheck = skipTrafficCheck;
	}

    protected abstract void sendRequest();

	protected void beforeRequest() {

	}

	protected void afterRequest() {

	}

	protected boolean isReady() {
		return true;
	}

	public void run() {
		if (!skipTrafficCheck && !AnalyticsTracker.getInstance().isPermitReportData()) {
			Logger2.debug("AbstractReaperHttpRequestTask", "traffic is not permitted.");
			Logger.warn("network traffic is not permitted");
			return;
		}
        if(!AnalyticsTracker.getInstance().isPremitTransferOnly()){
            Logger.warn("only close data traffic to network");
            return ;
        }

        if(!NetworkState.isNetworkAvailable()){
            Logger2.debug("AbstractReaperHttpRequestTask", "network is not ok.");
            Logger.warn("network is offline");
            return ;
        }

		// isReady is reached only after the permission and network checks, so a subclass's
		// readiness test never runs while offline.
		if (!isReady()) {
			Logger2.debug("AbstractReaperHttpRequestTask", "not ready.");
			return;
		}
        // Stops the task only when the screen is off and the config forbids screen-off traffic;
        // with the screen on this check never blocks.
        if(!ScreenStatus.isScreenOn(appContext) && ConfigManager.getInstance().isScreenOffNoTraffic()){
            Logger.warn("network traffic when screen off is not permitted.");
            return;
        }

		beforeRequest();
		sendRequest();
		afterRequest();
	}

    public static void setContext(Context context){
        appContext = context;
    }
}
