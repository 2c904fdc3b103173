/*
 * Builds the server URLs the SDK posts to and loads configuration from, choosing the host again on
 * every call. The reaper host starts from the config2 ConfigManager server URL. The manifest's
 * customReaperServer value replaces it while tracking is enabled, and a host given to
 * setHostOverride replaces both. The config host follows the same pattern with getCacheName and
 * customConfigServer. Each getter appends a fixed path, rebuilds its cached URL only when the
 * cache no longer contains the current host, and sets the scheme through applyScheme. The random
 * variants use one address from the server IP list and fall back to the fixed host when none was
 * picked.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.config2.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.net.URI;
import java.util.Random;

final class ServerConfig {

    private String reaperHost;
    private String customReaperHost;
    private String customConfigHost;
    private String configHost;
    private URI postUri;
    private String configUrl;
    private URI reportUri;
    private URI randomPostUri;
    private URI randomReportUri;
    private String didSyncUrl;
    private String appParamsUrl;
    private String statisUrl;
    private String randomHost;
    private Context context;
    private boolean hostOverridden = false;
    private String hostOverride = null;
    
    /**
     * Reads manifest metadata from the given context. The hosts set here are replaced by
     * refreshHost and refreshConfigHost on the next getter call. Any exception is logged and
     * leaves the fields as they were.
     */
    public final void loadMetaData(Context context) {
        try {
            this.context = context;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                customReaperHost = ai.metaData.getString("lenovo:customReaperServer");
                customConfigHost = ai.metaData.getString("lenovo:customConfigServer");
            }
            if ((customReaperHost != null) && (customReaperHost.length() > 0)) {
                reaperHost = customReaperHost;
                Logger.log("config: customReaperServer=" + reaperHost);
            } else {
                reaperHost = "https://reaper-server.example";
            }

            if ((customConfigHost != null) && (customConfigHost.length() > 0)) {
                configHost = customConfigHost;
                return;
            }
            configHost = "https://reaper-server.example";
        } catch (Exception ex) {
            Logger2.error("SDKConfig", ex.getMessage(), ex);
        }
    }

    public final URI getPostUri() {
        refreshHost();
        String postUrl = null;
        if ((postUri == null) || (!postUri.toString().contains(reaperHost))) {
            postUrl = reaperHost + "/reaper/server/post3";
        }
        if (postUrl != null) {
        	postUrl = applyScheme(postUrl);
            postUri = URI.create(postUrl);
        }
        return postUri;
    }
    
    public final URI getRandomPostUri() {
    	pickRandomHost();
    	// An empty or never-picked randomHost falls back to the fixed reaper host.
    	if (TextUtils.isEmpty(randomHost)) {
    		return getPostUri();
    	}
    	String postUrl = null;
        // Same substring cache test, applied against the randomly picked host.
        if ((randomPostUri == null) || (!randomPostUri.toString().contains(randomHost))) {
            postUrl = randomHost + "/reaper/server/post3";
        }
        if (postUrl != null) {
        	postUrl = applyScheme(postUrl);
            randomPostUri = URI.create(postUrl);
        }
        return randomPostUri;
    }
    
    public final URI getReportUri() {
        refreshHost();
        String reportUrl = null;
        if ((reportUri == null) || (!reportUri.toString().contains(reaperHost))) {
            reportUrl = reaperHost +  "/reaper/server/report3";
        }
        if (reportUrl != null) {
        	reportUrl = applyScheme(reportUrl);
            reportUri = URI.create(reportUrl);
        }
        return reportUri;
    }
    
    public final URI getRandomReportUri() {
    	pickRandomHost();
    	if (TextUtils.isEmpty(randomHost)) {
    		return getReportUri();
    	}
    	String reportUrl = null;
        if ((randomReportUri == null) || (!randomReportUri.toString().contains(randomHost))) {
            reportUrl = randomHost + "/reaper/server/report3";
        }
        if (reportUrl != null) {
        	reportUrl = applyScheme(reportUrl);
            randomReportUri = URI.create(reportUrl);
        }
        return randomReportUri;
    }

    public final String getConfigUrl() {

        // Unlike the URI getters, the config URLs pass through applyScheme on every call, even
        // when the cached string is kept.
        configUrl = buildConfigUrl();

        return configUrl;
    }

    private String buildConfigUrl() {
        refreshConfigHost();
        if ((configUrl == null) || (!configUrl.contains(configHost))) {
            configUrl = configHost + "/reaper/server/config2";
        }
        configUrl = applyScheme(configUrl);

        return configUrl;
    }

    public final String getDidSyncUrl() {

        didSyncUrl = buildDidSyncUrl();

        return didSyncUrl;
    }

    private String buildDidSyncUrl() {
        refreshConfigHost();
        if ((didSyncUrl == null) || (!didSyncUrl.contains(configHost))) {
            didSyncUrl = configHost + "/reaper/server/didsync";
        }
        didSyncUrl = applyScheme(didSyncUrl);

        return didSyncUrl;
    }

    public final String getAppParamsUrl() {

        appParamsUrl = buildAppParamsUrl();

        return appParamsUrl;
    }

    private String buildAppParamsUrl() {
        refreshConfigHost();
        if ((appParamsUrl == null) || (!appParamsUrl.contains(configHost))) {
            appParamsUrl = configHost + "/reaper/server/appparams";
        }
        appParamsUrl = applyScheme(appParamsUrl);

        return appParamsUrl;
    }

    public final String getStatisUrl() {
        
        statisUrl = buildStatisUrl();

        return statisUrl;
    }

    private String buildStatisUrl() {
        refreshConfigHost();
        if ((statisUrl == null) || (!statisUrl.contains(configHost))) {
            statisUrl = configHost + "/reaper/server/statis";
        }
        statisUrl = applyScheme(statisUrl);

        return statisUrl;
    }

    private void pickRandomHost() {
    	String[] hosts = ConfigManager.getInstance().getServerIps();
    	try {
    		// A null list fails on length, and an empty list makes nextInt throw. Both are caught,
    		// so randomHost keeps its previous pick, or null before the first success.
    		Integer index = new Random().nextInt(hosts.length);
    		randomHost = hosts[index];
    	} catch (Exception e) {
    		// no usable host list: keep the previous host
    	}
    }
    
    /**
     * Precedence, lowest to highest: server URL, then custom host (only while tracking is
     * enabled), then the override.
     */
    private void refreshHost() {
        reaperHost = ConfigManager.getInstance().getServerUrl();
        if (ConfigManager.getInstance().isTrackingEnabled()) {
            if (!TextUtils.isEmpty(customReaperHost)) {
                reaperHost = customReaperHost;
            }
        }
        if (hostOverridden) {
        	if (!TextUtils.isEmpty(hostOverride)) {
        		reaperHost = hostOverride;
        	}
        }
    }
    
    /**
     * Null or empty input is ignored. Once set, the override stays active, because nothing clears
     * hostOverridden.
     */
    public final void setHostOverride(String host) {
    	if (!TextUtils.isEmpty(host)) {
    		hostOverridden = true;
    		hostOverride = host;
    	}
    }
    
    private String applyScheme(String targetUrl) {
    	String newUrl = targetUrl;
    	if (ConfigManager.getInstance().isUseHttps()) {
    		if (targetUrl.startsWith("https")) {
    			newUrl = targetUrl;
    		} else if (targetUrl.startsWith("http")) {
    			newUrl = targetUrl.replaceFirst("http", "https");
    		}
    	} else {
    		if (targetUrl.startsWith("https")) {
    			newUrl = targetUrl.replaceFirst("https", "http");
    		}
    	}
    	
    	Logger.log("newUrl =" + newUrl);
    	return newUrl;
    }

    /**
     * The base config host comes from getCacheName and is replaced by the custom config host only
     * while tracking is enabled.
     */
    private void refreshConfigHost() {
        configHost = ConfigManager.getInstance().getCacheName();
        if (ConfigManager.getInstance().isTrackingEnabled()) {
            if (!TextUtils.isEmpty(customConfigHost)) {
                configHost = customConfigHost;
            }
        }
    }

}
