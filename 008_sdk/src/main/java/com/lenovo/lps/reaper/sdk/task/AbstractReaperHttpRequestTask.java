/*
 * Runs a task only when reporting is permitted (unless the traffic check is skipped) and the
 * network is available, then calls execute(); otherwise it logs the reason and returns.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.common.Logger;
import com.lenovo.lps.reaper.sdk.common.NetworkUtil;

/**
 * 仅在网络可用、相关配置满足时才执行。
 */
public abstract class AbstractReaperHttpRequestTask implements Runnable {

    /**
     * When true, run() skips the permission check, but the network check still applies.
     */
    protected boolean skipTrafficCheck = false;
    
    public void run() {
        // 流量控制检测。分为两种情况：如果允许忽略流量检测则不检测，否则检测标志位。
        if (!skipTrafficCheck && !AnalyticsTracker.getInstance().isPermitReportData()) {
            Logger.debug("AbstractReaperHttpRequestTask", 
                    "traffic is not permitted.");
            return;
        }
        // 网络检测
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.debug("AbstractReaperHttpRequestTask", 
                    "network is not ok.");
            return;
        }
        execute();
    }
    
    /**
     * 实际需执行的操作。子类必须依赖该方法实现请求。
     */
    protected abstract void execute();
    
}
