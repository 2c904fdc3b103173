/*
 * Records one analysis row per reporting attempt and decides whether a report may be sent. start
 * creates a row keyed by the current time in milliseconds, takes the app's combined received and
 * sent byte count as a baseline and saves the row. stop fills in end time, status, the byte
 * difference and the session tag appended to rssi, then saves the same row again with
 * insertOrReplace. setDao must be called before start or stop, and stop works on the row that
 * start created. Every public method except clearSessionTag does nothing when the config2
 * ConfigManager has reporting disabled, and shouldReport returns false in that case.
 */
package com.lenovo.lps.reaper.sdk.analysis;

import android.net.TrafficStats;
import android.os.Process;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.device.ScreenStatus;

@SuppressWarnings("deprecation")
public final class AnalysisTracker {

    /** Returns the singleton instance. */
    public static AnalysisTracker getInstance() {
        return instance;
    }

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static AnalysisTracker instance = new AnalysisTracker();

    /**
     * The row between start and stop. Each start replaces it, so a second start before stop leaves
     * the earlier row saved with only its start values.
     */
    private Analysis currentAnalysis = null;
    private AnalysisDao analysisDao = null;
    /**
     * Combined rx plus tx bytes taken at start; stop treats zero as meaning there is no baseline.
     */
    private long startTrafficBytes = 0L;
    /**
     * Appended to rssi in stop. It stays set until clearSessionTag or another setSessionTag call.
     */
    private String sessionTag = null;

    /** Sets the DAO object to perform database operations. */
    public final void setDao(AnalysisDao dao) {
        analysisDao = dao;
    }

    /**
     * Starts analysis
     * 
     * @param status - value recorded as the count
     * @param type - type of network
     * @param rssi - signal strength
     */
    public final void start(int status, int type, String rssi) {
        if (!com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isReportEnabled()) {
            return;
        }
        // Two starts in the same millisecond produce the same key, so the second save replaces the
        // first row.
        currentAnalysis = new Analysis(String.valueOf(System.currentTimeMillis()));
        startTrafficBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
        currentAnalysis.setStartTime(System.currentTimeMillis());
        currentAnalysis.setCount(status);
        currentAnalysis.setNetworkType(type);
        currentAnalysis.setRssi(rssi);
        // First save: end time, status and bytes still hold the 0 defaults from Analysis.
        analysisDao.insertOrReplace(currentAnalysis);
    }

    public final void tagEvent(Event event, final String tag) {
        if (!com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isReportEnabled()) {
            return;
        }
        ParamMap params = event.getParamMap();
        // A missing param map is created and attached to the event first, so the tag is never
        // dropped.
        if (params == null) {
            params = new ParamMap();
            event.setParamMap(params);
        }
        params.putExtra("Specal_+_Flag", tag);
    }

    /**
     * Stops analysis
     * 
     * @param status - status to record
     */
    public final void stop(int status) {
        if (!com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isReportEnabled()) {
            return;
        }
        // Without a baseline, one is taken now and bytes keeps its 0 default. For example, a
        // baseline of 10,000 and a current count of 12,500 records 2,500 bytes.
        if (startTrafficBytes == 0L) {
            startTrafficBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
        } else {
            long now = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
            currentAnalysis.setBytes(Long.valueOf(now - startTrafficBytes));
        }
        currentAnalysis.setEndTime(System.currentTimeMillis());
        currentAnalysis.setStatus(status);
        String rssi = currentAnalysis.getRssi();
        // For example, rssi "-70" with tag "home" gives "-70|home". With no tag set, StringBuilder
        // writes the text null, giving "-70|null".
        rssi = appendSessionTag(rssi);
        currentAnalysis.setRssi(rssi);
        // Uses the same id as start, so the row saved by start is overwritten.
        analysisDao.insertOrReplace(currentAnalysis);
    }

    /**
     * Sets session tag
     * 
     * @param tag
     */
    public final void setSessionTag(final String tag) {
        if (!com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isReportEnabled()) {
            return;
        }
        sessionTag = tag;
    }

    /** Clears session tag */
    public final void clearSessionTag() {
        sessionTag = null;
    }

    private String appendSessionTag(String targetRssi) {
        StringBuilder appender = new StringBuilder();
        appender.append(targetRssi);
        appender.append("|");
        appender.append(sessionTag);
        return appender.toString();
    }

    /**
     * Checks to see if a new analysis can be reported to the server.
     * 
     * @return true if it is permitted to report analysis, false otherwise.
     */
    public final synchronized boolean shouldReport() {
        if (!com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isReportEnabled()) {
            return false;
        }
        // Short-circuit order: the interval is checked first and the network type last.
        return isReportIntervalElapsed() && isNetworkAllowed() && isNetworkTypeValid();
    }

    private boolean isReportIntervalElapsed() {
        // The last report time comes from the config ConfigManager, a different class from the
        // config2 one that holds the enabled flag.
        long lastReported = ConfigManager.getInstance().getAnalysisTime();
        long now = System.currentTimeMillis();
        // 14,400,000 ms is four hours. For example, a stored time of 0 passes once the clock is at
        // least four hours past the epoch.
        return (now - lastReported) >= 14400000L;
    }

    private boolean isNetworkAllowed() {
        // The whole condition reduces to screen off and isScreenOffNoTraffic true; in every other
        // case the method returns true.
        if (!ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext())
                && (ScreenStatus.isScreenOn(ConfigManager.getInstance().getContext())
                        || ConfigManager.getInstance().isScreenOffNoTraffic())) {
            return false;
        }
        return true;
    }

    private boolean isNetworkTypeValid() {
        // Only network types 2 and 3 pass. getNetworkType may be called twice.
        if ((NetworkState.getNetworkType() == 2) || (NetworkState.getNetworkType() == 3)) {
            return true;
        }
        return false;
    }
}
