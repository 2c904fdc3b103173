/*
 * Records one Analysis row per report while the server flag is on. setDao must be called first.
 * startAnalysis builds and saves the row with a start time and a baseline of the app's combined
 * received and sent bytes. endAnalysis adds the end time, the traffic used, the status and the
 * tag, then saves the row again. isReadyToReport decides whether the next report may run, based on
 * elapsed time, screen state and network type.
 */
package com.lenovo.lps.reaper.sdk.analytics;

import android.net.TrafficStats;
import android.os.Process;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.device.ScreenStatus;

public final class ReportStats {
	private static ReportStats INSTANCE = new ReportStats();
	public static ReportStats getInstance() {return INSTANCE;}
	
	public ReportStats() {
		currentAnalysis = null;
		analysisDao = null;
		startBytes = 0L;
		extraTag = null;
	}
	
	public void setDao(AnalysisDao dao) {analysisDao = dao;}
	public void startAnalysis(int appId, int eventId, String paramMap) {
		
		if(!ServerConfigStorage.getInstance().isFlagOn()) return;
		
		// The same object is passed to insertOrReplace again in endAnalysis, so both saves use the
		// key built here from the current time in milliseconds.
		currentAnalysis = new Analysis(String.valueOf(System.currentTimeMillis()));
		startBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
		currentAnalysis.setStartTime(System.currentTimeMillis());
		currentAnalysis.setCount(appId);
		currentAnalysis.setNetworkType(eventId);
		currentAnalysis.setRssi(paramMap);
		analysisDao.insertOrReplace(currentAnalysis);
		
	}
	public void putSpecialFlag(Event event,String flag){
		if(!ServerConfigStorage.getInstance().isFlagOn()) return;
		
		ParamMap value = event.getParamMap();
		if (value == null) {
			value = new ParamMap();
			event.setParamMap(value);
		}

		value.putExtra("Specal_+_Flag", flag);
	}
	public void endAnalysis(int appId) {
		
		// None was started when the server config turned the flag on during this report.
		if(!ServerConfigStorage.getInstance().isFlagOn() || currentAnalysis == null) return;
		
		// A zero baseline would make the difference the app's whole lifetime traffic. In that case
		// the current count only becomes the baseline, and no byte total is set.
		if(startBytes == 0L){
			startBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
		}else{
			currentAnalysis.setBytes((TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid())) - startBytes);
		}
		currentAnalysis.setEndTime(System.currentTimeMillis());
		currentAnalysis.setStatus(appId);
		String rssi = currentAnalysis.getRssi();
		// With no tag set, StringBuilder writes the text null after the separator, so an rssi of
		// "x" becomes "x|null".
		currentAnalysis.setRssi(appendTag(rssi));
		analysisDao.insertOrReplace(currentAnalysis);
		
	}

	public void setTag(String tag){
		if(!ServerConfigStorage.getInstance().isFlagOn()) return;
		
		this.extraTag = tag;
	}

	/**
	 * Unlike setTag, this clears the tag even when the server flag is off.
	 */
	public void clearTag(){
		this.extraTag = null;
	}

	private String appendTag(String rssi){
		StringBuilder sb = new StringBuilder();
		sb.append(rssi);
		sb.append("|");
		sb.append(extraTag);
		return sb.toString();
	}
	
	public synchronized boolean isReadyToReport() {
		if(!ServerConfigStorage.getInstance().isFlagOn()) return false;
		
		return isIntervalElapsed() && isNetworkAllowed() && isNetworkTypeOk();
	}
	
	private boolean isIntervalElapsed() {
		// at least four hours since the last analysis
		return System.currentTimeMillis() - ConfigManager.getInstance().getAnalysisTime() >= 14400000L;
	}
	private boolean isNetworkAllowed() {
		// The condition reduces to this: traffic is blocked only when the screen is off and
		// ConfigManager says there should be no traffic while the screen is off.
		if (!ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext())
				&& (ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext())
				|| ConfigManager.getInstance().isScreenOffNoTraffic())) {
			return false;
		}
		return true;
	}
	
	// only network types 2 and 3 qualify
	private boolean isNetworkTypeOk() {
		return NetworkState.getNetworkType() == 2
				|| NetworkState.getNetworkType() == 3;
	}
	
	private Analysis currentAnalysis;
	private AnalysisDao analysisDao;
	private long startBytes;
	private String extraTag;
}
