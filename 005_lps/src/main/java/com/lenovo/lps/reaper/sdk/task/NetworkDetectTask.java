package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.AddressType;
import com.lenovo.lps.reaper.sdk.util.Utils;

public final class NetworkDetectTask extends EventSaveTask {

    private String host;
    private AddressType detectType;

    public NetworkDetectTask() {
        this(false);
    }

    public NetworkDetectTask(boolean immediate) {
        super(immediate);
    }

    @Override
    protected Event getEvent() {
        // Without a network no event is built, and the base run then stops unless the task is
        // immediate.
        if (!NetworkState.isNetworkAvailable()) {
            return null;
        }

        Event event = null;
        // detectType must be set; any value other than Domain takes the HTTP path.
        if (detectType.equals(AddressType.Domain)) {
            event = createDomainEvent(host);
        } else {
            event = createHttpEvent(host);
        }
        return event;
    }

    private Event createDomainEvent(String config) {
        ConfigManager configManager = ConfigManager.getInstance();
        // The text value is the getprop output filtered for "dns", and the level comes from the
        // server configuration for this category and action.
        return new Event(configManager.getContext().getPackageName(), configManager.getAppToken(),
                "__DETECT__", AddressType.Domain.toString(), Utils.execGrep("getprop", "dns"), 1.0d,
                configManager.getUserId(), configManager.getUserIdClass(),
                ServerConfigStorage.getInstance().lookupValue("__DETECT__", AddressType.Domain.toString()),
                buildPingParams(config));
    }


    private ParamMap buildPingParams(String config) {
        ParamMap pingParam = new ParamMap();
        // A null or empty host yields an empty map and runs no probes.
        if (config != null && config.length() > 0) {


            String first = "TRAFFIC_NOT_PERMITTED";
            String second = "TRAFFIC_NOT_PERMITTED";
            String third = "TRAFFIC_NOT_PERMITTED";
            String forth = "TRAFFIC_NOT_PERMITTED";


            if (AnalyticsTracker.getInstance().isPermitReportData()) {
                // The host is pinged only if it contains just letters, digits, dot, underscore,
                // colon or hyphen and does not start with a hyphen, so it cannot add words or
                // options to the command. Otherwise slot 1 keeps the placeholder.
                if (isHostName(config)) {
                    first = Utils.execCommand(String.format("ping -c 3 %s", config));
                }
                second = Utils.execCommand(String.format("ping -c 3 %s", "www.baidu.com"));

                third = Utils.resolveAddresses(config);
                forth = Utils.resolveAddresses("www.baidu.com");
            }

            pingParam.put(1, config, first);
            pingParam.put(2, "www.baidu.com", second);

            pingParam.put(3, config, third);
            pingParam.put(4, "www.baidu.com", forth);
        }
        return pingParam;
    }

    private static boolean isHostName(String host) {
        return host.matches("[A-Za-z0-9._:-]+") && !host.startsWith("-");
    }

    private Event createHttpEvent(String config) {
        ConfigManager configManager = ConfigManager.getInstance();
        return new Event(configManager.getContext().getPackageName(), configManager.getAppToken(),
                "__DETECT__", AddressType.Http.toString(), "", 1.0d,
                configManager.getUserId(), configManager.getUserIdClass(),
                ServerConfigStorage.getInstance().lookupValue("__DETECT__", AddressType.Http.toString()),
                buildHttpParams(config));
    }

    private ParamMap buildHttpParams(String config) {
        ParamMap httpParam = new ParamMap();
        if (config != null && config.length() > 0) {


            String hostCode = "TRAFFIC_NOT_PERMITTED";
            String baiduCode = "TRAFFIC_NOT_PERMITTED";


            if (AnalyticsTracker.getInstance().isPermitReportData()) {
                // Status codes are stored as text, converted with String.valueOf from whatever
                // number fetchStatusCode returns.
                hostCode = String.valueOf(Utils.fetchStatusCode(config));
                baiduCode = String.valueOf(Utils.fetchStatusCode("www.baidu.com"));
            }

            httpParam.put(1, config, hostCode);
            httpParam.put(2, "www.baidu.com", baiduCode);
        }
        return httpParam;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDetectType(AddressType detectType) {
        this.detectType = detectType;
    }


}
