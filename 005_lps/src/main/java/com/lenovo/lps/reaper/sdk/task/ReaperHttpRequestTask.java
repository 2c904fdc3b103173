package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.device.ScreenStatus;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;

/**
 * runnable wrapper for do one http request, Include:
 * 1. Do some preparation work<br/>
 * 2. Really http request<br/>
 * 3. after the http request handle some logic<br/>
 * 
 */
public abstract class ReaperHttpRequestTask implements Runnable {
	/**
	 * Static and shared by every task; setContext must run before any task, because run() passes
	 * it to the screen check.
	 */
	private static Context appContext;
	
	private boolean skipTrafficCheck = false;
	
	public ReaperHttpRequestTask() {
		
	}
	/**
	 * 
	 * @param skipTrafficCheck : skip the traffic check;
	 */
	public ReaperHttpRequestTask(boolean skipTrafficCheck){
		// When true, run() skips only the traffic-permission check; the transfer, network,
		// readiness and screen-off checks still apply.
		this.skipTrafficCheck = skipTrafficCheck;
	}
	
	public static void setContext(Context context) {
		appContext = context;
	}
	
	@Override
	public void run() {
		// The gates run in a fixed order and each one returns early. onPrepare, doRequest and
		// onFinish run only if every gate passes.
		if( !skipTrafficCheck && !AnalyticsTracker.getInstance().isPermitReportData() ){
			Logger2.debug("AbstractReaperHttpRequestTask", "traffic is not permitted.");
			Logger.d("network traffic is not permitted");
			return;
		}

		//whether only transfer if close data traffic to network
		if(!AnalyticsTracker.getInstance().isPremitTransferOnly()){
			Logger.d("only close data traffic to network");
			return;
		}


		if (!NetworkState.isNetworkAvailable()) {
			Logger2.debug("AbstractReaperHttpRequestTask", "network is not ok.");
			Logger.d("network is offline");
			return;
		}
		
		
		if( !isReady() ) {
			Logger2.debug("AbstractReaperHttpRequestTask", "not ready.");
			return;
		}
		
		// Skips the request only when the screen is off and the config also forbids traffic with
		// the screen off.
		if (!ScreenStatus.isScreenOn(appContext)
				&& ConfigManager.getInstance()
						.isScreenOffNoTraffic()) {
			Logger.d("network traffic when screen off is not permitted.");
			return;
		}
		
		// do the reuqest
		onPrepare();
		// onFinish runs only if doRequest returns normally. An exception from doRequest escapes
		// run() and skips onFinish.
		doRequest();
		onFinish();
				
	}
	
	
	/**
	 * Hook called just before doRequest. The default does nothing.
	 */
	protected void onPrepare(){};
	
	protected abstract void doRequest();
	
	/**
	 * Hook called after doRequest returns normally. The default does nothing.
	 */
	protected void onFinish(){};
	
	/**
	 * @return true: request is ready;
	 *         false: not ready
	 */
	protected boolean isReady() {
		return true;
	}

}
