/*
 * Builds the server URLs the SDK uses. init picks starting hosts from the device type and an
 * optional manifest meta-data server. The report and config getters then read the current hosts
 * from ServerConfigStorage, which replaces the init choice. Most URLs are cached and rebuilt only
 * when they no longer contain the current host, while the message URLs are built once. setAltMode
 * switches config URLs to random hosts, and setOverrideServer forces the report host.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.ServerHostPool;
import com.lenovo.lps.reaper.sdk.util.ServerHosts;

import java.net.URI;
import java.util.Random;

final class UrlConfig {
	private boolean useSecondaryHosts = false;

	private String baseUrl;

	private String configBaseUrl;

	private boolean useAltMode = false;

	private String customServer;

	public UrlConfig() {

	}

	private boolean hasCustomServer;

	/**
	 * These tables are used only when no host can be picked from the server-supplied lists.
	 */
	private static final String[] fallbackHosts = ServerHostPool.addresses;
	private static final String[] fallbackConfigHosts = ServerHosts.addresses;

	private Context context;

	/**
	 * If anything throws, such as the package lookup, fields set before that point keep their
	 * values and the rest stay null.
	 */
	public void init(Context context) {
		try{
			this.context = context;
			useSecondaryHosts = ConfigManager.getInstance().isZukDevice();
			final ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				customServer = appInfo.metaData
						.getString("lenovo:customReaperServer");
			}
			// An empty meta-data value is treated the same as a missing one, so hasCustomServer
			// stays false and a built-in host is used.
			if (customServer == null || customServer.length() <= 0) {
				if (useSecondaryHosts) {
					this.baseUrl = "http://one.example";
				} else {
					this.baseUrl = "http://two.example";
				}
			} else {
				hasCustomServer = true;
				baseUrl = customServer;
				Logger.log("config: customReaperServer=" + baseUrl);
			}
			if (useSecondaryHosts) {
				configBaseUrl = "http://settings.one.example";
			} else {
				configBaseUrl = "http://settings.two.example";
			}
		}catch(Exception e) {
			Logger2.logError("SDKConfig", e.getMessage(), e);
		}
	}

	public URI getPostUri() {
		refreshBaseUrl();
		if (postUri == null || !postUri.toString().contains(baseUrl))
			postUri = URI.create(baseUrl + "/reaper/server/post3");
		return postUri;
	}

	private URI postUri;

	public URI getBackupPostUri() {
		// A backup host is picked at random on every call, so successive calls may return
		// different hosts. The cache only avoids rebuilding the URI when the same host comes up
		// again.
		pickBackupHost();
		if (backupPostUri == null
				|| !backupPostUri.toString().contains(backupHost))
			backupPostUri = URI.create(backupHost + "/reaper/server/post3");
		return backupPostUri;
	}

	private URI backupPostUri;

	public URI getReportUri() {
		refreshBaseUrl();
		if (reportUri == null || !reportUri.toString().contains(baseUrl))
			reportUri = URI.create(baseUrl + "/reaper/server/report3");
		return reportUri;
	}

	private URI reportUri;

	public URI getBackupReportUri() {
		pickBackupHost();
		if (backupReportUri == null
				|| !backupReportUri.toString().contains(backupHost))
			backupReportUri = URI
					.create(backupHost + "/reaper/server/report3");
		return backupReportUri;
	}

	private URI backupReportUri;

	private String backupHost;

	/**
	 * In alt mode, each call takes a random host from ServerConfigStorage's package list.
	 * Otherwise the host is ServerConfigStorage's token, read again on every call.
	 */
	public String getConfigUrl() {
		if (useAltMode) {
			return getAltConfigUrl();
		} else {
			return getDefaultConfigUrl();
		}
	}

	private String getDefaultConfigUrl() {
		refreshConfigHost();
		if (defaultConfigUrl == null || !defaultConfigUrl.contains(configBaseUrl))
			defaultConfigUrl = configBaseUrl + "/reaper/server/config2";
		return defaultConfigUrl;
	}

	private String defaultConfigUrl;

	private String getAltConfigUrl() {
		pickAltHost();
		if (altConfigUrl == null || !altConfigUrl.contains(randomHost))
			altConfigUrl = randomHost + "/reaper/server/config2";
		return altConfigUrl;
	}

	private String altConfigUrl;

	/**
	 * Built once and kept for the life of the object, so later changes to the host settings or the
	 * override server do not affect it. hasCustomServer comes from init, so init must run before
	 * the first call.
	 */
	public String getMessageUrl() {
		if (messageUrl != null) {
			return messageUrl;
		}

		if (hasCustomServer) {
			messageUrl = baseUrl + "/reaper/server/message2";
		} else {
			String serverHost;
			if (useSecondaryHosts) {
				serverHost = "http://one.example";
			} else {
				serverHost = "http://messages.two.example";
			}
			messageUrl = serverHost + "/reaper/server/message2";
		}
		return messageUrl;
	}

	private String messageUrl;

	/**
	 * Uses the same one-time caching as getMessageUrl, with the allmessage path.
	 */
	public String getAllMessageUrl() {
		if (allMessageUrl != null) {
			return allMessageUrl;
		}

		if (hasCustomServer) {
			allMessageUrl = baseUrl + "/reaper/server/allmessage";
		} else {
			String serverHost;
			if (useSecondaryHosts) {
				serverHost = "http://one.example";
			} else {
				serverHost = "http://messages.two.example";
			}
			allMessageUrl = serverHost + "/reaper/server/allmessage";
		}
		return allMessageUrl;
	}

	private String allMessageUrl;

	/**
	 * Chooses hosts the same way getConfigUrl does, as do getAppParamsUrl and getStatisUrl below;
	 * only the paths differ.
	 */
	public String getDidSyncUrl() {
		if (useAltMode) {
			return getAltDidSyncUrl();
		} else {
			return getDefaultDidSyncUrl();
		}
	}

	private String getDefaultDidSyncUrl() {
		refreshConfigHost();
		if (defaultDidSyncUrl == null || !defaultDidSyncUrl.contains(configBaseUrl))
			defaultDidSyncUrl = configBaseUrl + "/reaper/server/didsync";
		return defaultDidSyncUrl;
	}

	private String defaultDidSyncUrl;

	private String getAltDidSyncUrl() {
		pickAltHost();
		if (altDidSyncUrl == null || !altDidSyncUrl.contains(randomHost))
			altDidSyncUrl = new StringBuffer(randomHost)
					.append("/reaper/server/didsync").toString();
		return altDidSyncUrl;
	}

	private String altDidSyncUrl;

	public String getAppParamsUrl() {
		if (useAltMode) {
			return getAltAppParamsUrl();
		} else {
			return getDefaultAppParamsUrl();
		}
	}

	private String getDefaultAppParamsUrl() {
		refreshConfigHost();
		if (defaultAppParamsUrl == null || !defaultAppParamsUrl.contains(configBaseUrl))
			defaultAppParamsUrl = configBaseUrl + "/reaper/server/appparams";
		return defaultAppParamsUrl;
	}

	private String defaultAppParamsUrl;

	private String getAltAppParamsUrl() {
		pickAltHost();
		if (altAppParamsUrl == null || !altAppParamsUrl.contains(randomHost))
			altAppParamsUrl = new StringBuffer(randomHost)
					.append("/reaper/server/appparams").toString();
		return altAppParamsUrl;
	}

	private String altAppParamsUrl;

	public String getStatisUrl() {
		if (useAltMode) {
			return getAltStatisUrl();
		} else {
			return getDefaultStatisUrl();
		}
	}

	private String getDefaultStatisUrl() {
		refreshConfigHost();
		if (defaultStatisUrl == null || !defaultStatisUrl.contains(configBaseUrl))
			defaultStatisUrl = configBaseUrl + "/reaper/server/statis";
		return defaultStatisUrl;
	}

	private String defaultStatisUrl;

	private String getAltStatisUrl() {
		pickAltHost();
		if (altStatisUrl == null || !altStatisUrl.contains(randomHost))
			altStatisUrl = new StringBuffer(randomHost)
					.append("/reaper/server/statis").toString();
		return altStatisUrl;
	}

	private String altStatisUrl;

	private void pickBackupHost() {
		// A null list makes the length access throw, and an empty one makes nextInt(0) throw
		// IllegalArgumentException. Either way the catch picks a fallback host.
		String[] addArr = ServerConfigStorage.getInstance().getServerIps();
		try {
			int index = new Random().nextInt(addArr.length);
			backupHost = addArr[index];
		} catch (Exception e) {
			int index = new Random().nextInt("http://one.example".length());
			backupHost = fallbackHosts[index];
		}
	}

	private String randomHost;

	public void setAltMode(boolean mode) {
		this.useAltMode = mode;
	}

	private String overrideServer = null;
	private boolean hasOverrideServer = false;

	/**
	 * Empty or null input is ignored. Once an override is set, this class offers no way to clear
	 * it.
	 */
	public void setOverrideServer(final String server) {
		if (!TextUtils.isEmpty(server)) {
			hasOverrideServer = true;
			overrideServer = server;
		}
	}
	
	/**
	 * Precedence from lowest to highest: the server URL, then customServer when the storage
	 * reports a local URL and customServer is non-empty, then the override server. The baseUrl
	 * chosen in init is always replaced here.
	 */
	private void refreshBaseUrl() {
		baseUrl = ServerConfigStorage.getInstance().getServerUrl();
		if(ServerConfigStorage.getInstance().isLocalUrl() && !TextUtils.isEmpty(customServer)) {
			baseUrl = customServer;
		}
		if(hasOverrideServer && !TextUtils.isEmpty(overrideServer)) {
			baseUrl = overrideServer;
		}
	}
	
	private void refreshConfigHost() {
		// The token is used directly as the base of every default config URL.
		configBaseUrl = ServerConfigStorage.getInstance().getToken();
	}

	private void pickAltHost() {
		// Falls back the same way as pickBackupHost, choosing at random from the ServerHosts
		// addresses.
		String[] addArr = ServerConfigStorage.getInstance().getPackageList();
		try {
			int index = new Random().nextInt(addArr.length);
			randomHost = addArr[index];
		} catch (Exception e) {
			randomHost = fallbackConfigHosts[new Random()
					.nextInt(fallbackConfigHosts.length)];
		}
	}
}
