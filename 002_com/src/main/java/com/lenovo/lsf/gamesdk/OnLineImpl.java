/*
 * Two report callbacks: one signalling the app is alive, one giving foreground time as a string of
 * seconds.
 */
package com.lenovo.lsf.gamesdk;

/**
 * Receives the online-time reports of OnLineStatisticsClass.
 */
public interface OnLineImpl {

    void onReportAlive();

    /**
     * @param durationTime seconds in the foreground since init
     */
    void onReportDuration(String durationTime);
}
