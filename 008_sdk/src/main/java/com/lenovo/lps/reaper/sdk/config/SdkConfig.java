/*
 * Holds the SDK version, switches read from the manifest meta-data, and the server endpoint URLs.
 * init takes the base server from meta-data when present. Otherwise it reads the server, its TTL
 * and its save timestamp from the "ServerUrl" shared preferences, with a built-in default.
 * initUrls derives every endpoint by appending a fixed path to that base, and saveServer replaces
 * and persists the base with a fresh timestamp. isExpired compares that timestamp's age with the
 * TTL, and the URL getters fall back to the default base when initUrls has set nothing.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.net.MalformedURLException;
import java.net.URL;

final class SdkConfig {
    private Context context;
    private String customServer;
    private boolean customDispatch;
    private String version;
    private String postUrl;
    private String reportUrl;
    private String configUrl;
    private String messageUrl;
    private String host;
    private String jointUrl;
    private String didSyncUrl;
    private String appParamsUrl;
    private long ttl;
    private long timestamp;
    private String server;
    private boolean testMode;
    private boolean forceUpdateConfig;

    public final void init(Context context) {
        // Any failure, such as the package not being found, is logged. Fields set before the
        // failure are kept, and the rest keep their defaults, which the URL getters cover.
        try {
            this.context = context;
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            this.version = "2.4.5";
            // Without manifest meta-data, every flag stays false and customServer stays null, so
            // the stored server is used.
            if (applicationInfo.metaData != null) {
                this.customServer = applicationInfo.metaData.getString("lenovo:customReaperServer");
                this.forceUpdateConfig = applicationInfo.metaData.getBoolean("lenovo:forceUpdateConfig", false);
                // The force-refresh and test-mode flags are forwarded to ServerConfigStorage and
                // Logger2 as soon as they are read.
                ServerConfigStorage.getInstance().setForceRefresh(this.forceUpdateConfig);
                this.testMode = applicationInfo.metaData.getBoolean("lenovo:isTestMode", false);
                Logger2.setTestMode(this.testMode);
                this.customDispatch = applicationInfo.metaData.getBoolean("lenovo:isCustomDispatch", false);
            }
            // A missing or empty custom server selects the persisted server. With no saved data,
            // TTL and timestamp are 0, so isExpired becomes true once more than a second has
            // elapsed.
            if (this.customServer == null || this.customServer.length() <= 0) {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("ServerUrl", 0);
                this.ttl = sharedPreferences.getLong("TTL", 0);
                this.server = sharedPreferences.getString("Server", "http://analytics.example");
                this.timestamp = sharedPreferences.getLong("TIMESTAMP", 0);
                initUrls(this.server);
                return;
            }
            // With a custom server, TTL and timestamp are not loaded and stay 0.
            initUrls(this.customServer);
        } catch (Exception e) {
            Logger2.error("SDKConfig", e.getMessage(), e);
        }
    }

    public final void initUrls(String serverUrl) {
        try {
            if (serverUrl.endsWith("/")) {
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
            // Parsing first means a malformed base throws before any URL field changes, so the
            // previous URLs remain in use.
            URL url = new URL(serverUrl);
            this.postUrl = new StringBuilder(serverUrl).append("/reaper/server/post2").toString();
            this.jointUrl = new StringBuilder(serverUrl).append("/reaper/server/joint2").toString();
            this.reportUrl = new StringBuilder(serverUrl).append("/reaper/server/report2").toString();
            this.configUrl = new StringBuilder(serverUrl).append("/reaper/server/config2").toString();
            this.messageUrl = new StringBuilder(serverUrl).append("/reaper/server/message2").toString();
            this.didSyncUrl = new StringBuilder(serverUrl).append("/reaper/server/didsync").toString();
            this.appParamsUrl = new StringBuilder(serverUrl).append("/reaper/server/appparams").toString();
            this.host = url.getHost();
            if (url.getPort() != -1) {
                url.getPort();
            }
            if (Logger2.isEnabled()) {
                Logger2.debug("SDKConfig", "reportWithCompressUrl: " + this.postUrl.toString());
                Logger2.debug("SDKConfig", "reportJointUrl: " + this.jointUrl.toString());
                Logger2.debug("SDKConfig", "reportUrl: " + this.reportUrl.toString());
                Logger2.debug("SDKConfig", "configUrl: " + this.configUrl.toString());
                Logger2.debug("SDKConfig", "didSyncUrl: " + this.didSyncUrl.toString());
            }
        } catch (MalformedURLException e) {
            Log.e("SDKConfig", "initReportAndConfigurationUrl. " + e.getMessage());
        }
    }

    public final boolean isExpired() {
        // Elapsed milliseconds are divided by 1000 with integer division and compared with ttl in
        // seconds. With ttl 10, an age of 10,999 ms gives 10, which is not expired, while 11,000
        // ms gives 11, which is expired.
        return (System.currentTimeMillis() - this.timestamp) / 1000 > this.ttl;
    }

    public final void saveServer(String server, long ttl) {
        // The in-memory values and URLs are updated before the preferences write, so they apply
        // for this process even if commit fails.
        this.ttl = ttl;
        this.server = server;
        this.timestamp = System.currentTimeMillis();
        initUrls(this.server);
        // commit writes server, TTL and timestamp synchronously.
        if (this.context.getSharedPreferences("ServerUrl", 0).edit().putString("Server", server).putLong("TTL", ttl).putLong("TIMESTAMP", this.timestamp).commit() && Logger2.isEnabled()) {
            Logger2.info("SDKConfig", "ServerUrl Has Saved: " + server);
            return;
        }
        Logger2.warn("SDKConfig", "ServerUrl Save Failed.");
    }

    public final String getPostUrl() {
        // Lazily builds the URL from the default base and caches it; the other URL getters do the
        // same.
        if (this.postUrl == null) {
            this.postUrl = new StringBuilder("http://analytics.example").append("/reaper/server/post2").toString();
        }
        return this.postUrl;
    }

    public final String getJointUrl() {
        if (this.jointUrl == null) {
            this.jointUrl = new StringBuilder("http://analytics.example").append("/reaper/server/joint2").toString();
        }
        return this.jointUrl;
    }

    public final String getReportUrl() {
        if (this.reportUrl == null) {
            this.reportUrl = new StringBuilder("http://analytics.example").append("/reaper/server/report2").toString();
        }
        return this.reportUrl;
    }

    public final String getConfigUrl() {
        if (this.configUrl == null) {
            this.configUrl = new StringBuilder("http://analytics.example").append("/reaper/server/config2").toString();
        }
        return this.configUrl;
    }

    public final String getMessageUrl() {
        if (this.messageUrl == null) {
            // Unlike the other getters, this result is not cached and is rebuilt on each call
            // until initUrls sets messageUrl.
            return new StringBuilder("http://analytics.example").append("/reaper/server/message2").toString();
        }
        return this.messageUrl;
    }

    public final String getDidSyncUrl() {
        if (this.didSyncUrl == null) {
            this.didSyncUrl = new StringBuilder("http://analytics.example").append("/reaper/server/didsync").toString();
        }
        return this.didSyncUrl;
    }

    public final String getAppParamsUrl() {
        if (this.appParamsUrl == null) {
            this.appParamsUrl = new StringBuilder("http://analytics.example").append("/reaper/server/appparams").toString();
        }
        return this.appParamsUrl;
    }

    public final String getHost() {
        // Null until initUrls has parsed a base URL.
        return this.host;
    }

    public final String getVersion() {
        return this.version;
    }

    public final boolean isCustomDispatch() {
        return this.customDispatch;
    }

    public final String getCustomServer() {
        return this.customServer;
    }
}
