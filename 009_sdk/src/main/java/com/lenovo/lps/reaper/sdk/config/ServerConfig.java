/*
 * Builds collector endpoints from two sources: a host chosen at init, and a backup address kept in
 * the ServerUrl shared preferences. The host is the customReaperServer meta-data value, else a
 * built-in default; the backup address is stored with its TTL and save time. Each URL getter joins
 * a base and a fixed path on first call and caches the result. Only saveServerAddress resets a
 * cache, and only the backup ones. isExpired compares the time since the last save with the TTL.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;

final class ServerConfig {
    private Context context;
    private String serverHost;
    /**
     * True when the manifest named a host; the message URLs then use that host instead of the
     * fixed message server.
     */
    private boolean customServer;
    private String backupIp;
    /**
     * TTL in seconds, because isExpired compares it with elapsed seconds.
     */
    private long ttl;
    private long timestamp;
    
    private URI postUri;
    private URI postBackupUri;
    private URI reportUri;
    private URI reportBackupUri;
    private String messageUrl;
    private String allMessageUrl;
	private String configUrl;
	private String didSyncUrl;
	private String appParamsUrl;

    public final void init(Context context) {
        try {
            this.context = context;
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String server = null;
            if (appInfo.metaData != null) {
                server = appInfo.metaData.getString("lenovo:customReaperServer");
            }
            
            if (server != null && server.length() > 0) {
                customServer = true;
                serverHost = server;
                Logger.info("config: customReaperServer=" + serverHost);
            } else {
                serverHost = "http://collector.example";
            }
            
            
            final SharedPreferences prefs = this.context.getSharedPreferences("ServerUrl", Context.MODE_PRIVATE);
            // Missing preferences give TTL 0 and timestamp 0, so isExpired returns true on first
            // run.
            ttl = prefs.getLong("TTL", 0);
            backupIp = prefs.getString("IPServer", "http://203.0.113.39");
            timestamp = prefs.getLong("TIMESTAMP", 0);
            
        } catch (Exception e) {
            Logger.errorTagged("SDKConfig", e.getMessage(), e);
        }
    }
    
    
    public final boolean isExpired() {
		long currentTimestamp = System.currentTimeMillis();
		// Elapsed whole seconds since the last save; e.g. ttl 3600 saved 1800 s ago gives 1800,
		// which is not expired, and equality also counts as not expired.
		long isi = (currentTimestamp - timestamp) / 1000;
		if (isi > ttl) {
			return true;
		}
		return false;
	}
    
    public final void saveServerAddress(final String serverAddr, final long ttl) {
		this.ttl = ttl;
		this.backupIp = serverAddr;
		// Clearing these makes the backup getters rebuild from the new address; the primary URIs
		// keep their cached host.
		this.postBackupUri = null;
		this.reportBackupUri = null;
		timestamp = System.currentTimeMillis();
		final SharedPreferences prefs = context.getSharedPreferences("ServerUrl", Context.MODE_PRIVATE);
		// commit writes synchronously and reports success; if it fails, the in-memory fields still
		// hold the new address for this process.
		if(prefs.edit().putString("IPServer", serverAddr)
				.putLong("TTL", ttl)
				.putLong("TIMESTAMP", timestamp)
				.commit()) {
			if (Logger.isVerbose()) {
				Logger.debugTagged("SDKConfig", "ServerUrl Has Saved: " + serverAddr);
			}
		} else {
			Logger.warningTagged("SDKConfig", "ServerUrl Save Failed.");
		}
	}

    public final URI getPostUri() {
    	if (postUri == null) {
    		// URI.create throws IllegalArgumentException when the joined string is not a valid
    		// URI.
    		postUri = URI.create(new StringBuilder(serverHost)
    			.append("/reaper/server/post2").toString());
    	}
        return postUri;
    }

    public final URI getBackupPostUri() {
    	if (postBackupUri == null) {
    		postBackupUri = URI.create(new StringBuilder(backupIp)
    			.append("/reaper/server/post2").toString());
    	}
        return postBackupUri;
    }

    public final URI getReportUri() {
    	if (reportUri == null) {
    		reportUri = URI.create(new StringBuilder(serverHost)
    			.append("/reaper/server/report2").toString());
    	}
        return reportUri;
    }
    
    public final URI getBackupReportUri() {
    	if (reportBackupUri == null) {
    		reportBackupUri = URI.create(new StringBuilder(backupIp)
    			.append("/reaper/server/report2").toString());
    	}
        return reportBackupUri;
    }

    public final String getConfigUrl() {
    	if (configUrl == null) {
    		configUrl = new StringBuilder(serverHost).append("/reaper/server/config2").toString();
    	}
        return configUrl;
    }

    public final String getMessageUrl() {
    	if (messageUrl != null) {
    		return messageUrl;
    	}
        // The result is cached, so customServer must be settled by init before the first call.
        if (customServer) {
        	messageUrl = new StringBuilder(serverHost).append("/reaper/server/message2").toString();
        } else {
        	messageUrl = new StringBuilder().append("http://message.example/reaper/server/message2").toString();
        }
        return messageUrl;
    }

    public final String getAllMessageUrl() {
    	if (allMessageUrl != null) {
    		return allMessageUrl;
    	}
        if (customServer) {
        	allMessageUrl = new StringBuilder(serverHost).append("/reaper/server/allmessage").toString();
        } else {
        	allMessageUrl = new StringBuilder().append("http://message.example/reaper/server/allmessage").toString();
        }
        return allMessageUrl;
    }
    
    public final String getDidSyncUrl() {
    	if (didSyncUrl == null) {
    		didSyncUrl = new StringBuilder(serverHost).append("/reaper/server/didsync").toString();
    	}
        return didSyncUrl;
    }
    
    public final String getAppParamsUrl() {
    	if (appParamsUrl == null) {
    		appParamsUrl = new StringBuilder(serverHost).append("/reaper/server/appparams").toString();
    	}
        return appParamsUrl;
    }
    
}
