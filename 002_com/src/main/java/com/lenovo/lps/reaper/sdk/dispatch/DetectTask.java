/*
 * Builds a network-diagnostic event for a main and a backup target, for its EventSaveTask parent
 * to handle. Callers set the targets with setTargets and the kind with setDetectType before the
 * task runs. getCurrentEvent reads those fields and produces nothing when no network is reported.
 * Otherwise it takes the domain path, which records ping and address lookup results, or the HTTP
 * path, which records status codes. When reporting is not permitted, each probe result is replaced
 * by the marker TRAFFIC_NOT_PERMITTED, so the event still records which hosts would have been
 * probed.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.AddressType;
import com.lenovo.lps.reaper.sdk.util.Utils;

public final class DetectTask extends EventSaveTask {
    /**
     * Set together by setTargets, and both stay null until it is called.
     */
    private String     host;
    private String     altHost;
    /**
     * getCurrentEvent calls equals on this field, so setDetectType must be called before the task
     * runs.
     */
    private AddressType detectType;

    public DetectTask() {
        this(false);
    }

    public DetectTask(boolean storeImmediately) {
        super(storeImmediately);
    }

    @Override
    protected Event getCurrentEvent() {
        // 第一步：探测网络
        if (!NetworkState.isNetworkAvailable()) {
            // No event is produced without a network, so no probe is run.
            return null;
        }

        // the main host, then the backup host
        if (detectType.equals(AddressType.Domain)) {
            return buildDomainEvent(host, altHost);
        } else {
            return buildHttpEvent(host, altHost);
        }
    }

    private Event buildDomainEvent(String mainDomain, String backupDomain) {
        ConfigManager configInfo = ConfigManager.getInstance();
        // The fifth argument is the getprop output filtered for dns lines and the sixth is the
        // constant 1.0. The priority comes from the config2 lookup of the __DETECT__ entry for the
        // Domain type.
        Event event = new Event(configInfo.getContext().getPackageName(),
                configInfo.getAppToken(), "__DETECT__", AddressType.Domain.toString(),
                Utils.execGrep("getprop", "dns"), 1.0,
                configInfo.getUserId(), configInfo.getUserIdClass(),
                com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().findAppEntry("__DETECT__", AddressType.Domain.toString()),
                buildDomainParams(mainDomain,backupDomain));
        return event;
    }

    private ParamMap buildDomainParams(String domain,String altDomain) {
        ParamMap info = new ParamMap();
        // A null or empty main domain gives an empty map even when a backup was given. The backup
        // is never checked, so it is probed and stored as given.
        if (domain != null && domain.length() > 0) {
            String noPermitted = "TRAFFIC_NOT_PERMITTED";
            String pingMain = noPermitted;
            String pingSecond = noPermitted;
            String dnsMain = noPermitted;
            String dnsSecond = noPermitted;
            // The pings and lookups run only when reporting is permitted, and each ping sends
            // three packets.
            if(AnalyticsTracker.getInstance().isPermitReportData()) {
                pingMain = Utils.execCommand(String.format(
                        "ping -c 3 %s", domain));
                pingSecond = Utils.execCommand(String.format(
                        "ping -c 3 %s", altDomain));

                dnsMain = Utils.resolveAddresses(domain);
                dnsSecond = Utils.resolveAddresses(altDomain);
            }

            // Keys 1 and 2 hold ping output and keys 3 and 4 hold address lookups, main before
            // backup in each pair.
            info.put(1, domain, pingMain);
            info.put(2, altDomain, pingSecond);

            info.put(3, domain, dnsMain);
            info.put(4, altDomain, dnsSecond);
        }
        return info;
    }

    private Event buildHttpEvent(String mainHttp,
            String backupHttp) {
        ConfigManager configInfo = ConfigManager.getInstance();
        // Unlike the domain event, the fifth field is left empty here.
        Event event = new Event(configInfo.getContext().getPackageName(),
                configInfo.getAppToken(), "__DETECT__",
                AddressType.Http.toString(),
                "", 1.0,
                configInfo.getUserId(), configInfo.getUserIdClass(),
                com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().findAppEntry("__DETECT__",
                        AddressType.Http.toString()), buildHttpParams(mainHttp, backupHttp));
        return event;
    }

    private ParamMap buildHttpParams(String mainHttp,
            String backupHttp) {
        ParamMap info = new ParamMap();
        // As on the domain path, only the main target is checked, and a missing one gives an empty
        // map.
        if (mainHttp != null && mainHttp.length() > 0) {
            String noPermitted = "TRAFFIC_NOT_PERMITTED";
            String httpMain = noPermitted;
            String httpSec = noPermitted;
            if (AnalyticsTracker.getInstance().isPermitReportData()) {
                // Status codes are stored as text, so a 200 reply becomes "200".
                httpMain = String.valueOf(Utils.fetchStatusCode(mainHttp));
                httpSec = String.valueOf(Utils.fetchStatusCode(backupHttp));

            }
            info.put(1, mainHttp, httpMain);

            info.put(2, backupHttp, httpSec);
        }
        return info;
    }

    /**
     * TaskFactory.newDetectTask calls this right after setDetectType.
     */
    public void setTargets(String host, String altHost) {
        this.host = host;
        this.altHost = altHost;
    }

    public void setDetectType(AddressType type) {
        this.detectType = type;
    }

}
