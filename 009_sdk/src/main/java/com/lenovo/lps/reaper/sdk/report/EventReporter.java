/*
 * Turns a batch of AnalyticsEvent objects into newline-separated text lines, may compress the
 * result, and sends it in one HTTP POST through Apache HttpClient. postEvents builds the text in a
 * static buffer shared by every instance, getLogItemString formats each event with device and app
 * data from ConfigManager, and post picks the URI, body and headers. An unknown host can switch
 * the instance to backup URIs through useIpAddress until the next completed request, and
 * lastUnknownHostTime limits how often that switch happens.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.model.RecordKey;
import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.CommonUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class EventReporter {

	/**
	 * Reused for every batch and cleared at the start of each postEvents call.
	 */
	private final static StringBuilder reportBuffer = new StringBuilder(
			4 * 1024);

	/**
	 * Zero retries and no retry of requests already sent, so each post is tried once.
	 */
	private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
			0, false);

	/**
	 * Time of the last domain detection in milliseconds; null until the first one.
	 */
	private Long lastUnknownHostTime;
	private boolean useIpAddress = false;

	public final int postEvents(final AnalyticsEvent[] aeList) {
		return postEvents(aeList, null);
	}

	public final int postEvents(final AnalyticsEvent[] aeList,
			final RecordKey key) {
		Logger.debugTagged("EventReportHandler", "in postEvents");
		// A null batch returns 0 at once; an empty array builds no text, so nothing is sent and 0
		// is returned.
		if (aeList == null) {
			return 0;
		}

		try {
			Logger.status(aeList.length + " event(s) is(are) reporting");
			reportBuffer.delete(0, reportBuffer.length());

			boolean compress = ServerConfigStorage.getInstance()
					.isSendRateAllowed(aeList.length);

			int actualEvtNum = 0;

			for (AnalyticsEvent ae : aeList) {
				// With a key, level 0 skips events in the __PAGEVIEW__ category and level 1 keeps
				// only those; without a key every event is written.
				if (key != null
						&& ((key.getLevel() == 0 && ae.getCategory().equals(
								"__PAGEVIEW__")) || (key.getLevel() == 1 && !ae
								.getCategory().equals("__PAGEVIEW__")))) {
					continue;
				}

				actualEvtNum++;
				reportBuffer.append(getLogItemString(ae, key));
				reportBuffer.append("\n");
			}
			String logItems = reportBuffer.toString();

			Logger.infoTagged("EventReportHandler", logItems);
			Logger.infoTagged("EventReportHandler",
					"events length: " + reportBuffer.length());

			// With a key, more than one kept event forces compression, whatever the storage
			// allowed.
			if (key != null && actualEvtNum > 1) {
				compress = true;
			}

			post(logItems.getBytes("UTF-8"), compress, key);

			Logger.infoTagged("EventReportHandler", "post finished.");
			Logger.status(aeList.length + " event(s) report success");
			// Success returns the full input length, including events skipped by the key filter;
			// any exception, including a non-200 reply, returns 0.
			return aeList.length;
		} catch (Exception e) {
			Logger.errorTagged("EventReportHandler",
					"Exception when post events. " + e.getMessage(), e);
			Logger.warning(aeList.length + " event(s) report fail: "
					+ e.getMessage());
			return 0;
		}
	}

	private String getLogItemString(AnalyticsEvent event, RecordKey key)
			throws Exception {
		ConfigManager c = ConfigManager.getInstance();
		final String LOG_NAME = "KLog";

		String applicationToken = c.getAppToken();
		// A missing app token aborts the whole batch, since the exception reaches postEvents and
		// it returns 0.
		if (applicationToken == null)
			throw new Exception("applicationToken is error.");

		String eventType = event.getCategoryId();
		int eventCount = event.getStatus();
		String sdkVersion = c.getSdkVersion();
		String applicationId = event.getRegion();
		// A key overrides token, type and count. With its flag set, the SDK version gets the key's
		// extra appended and the source becomes the application id; otherwise the app token does.
		if (key != null) {
			applicationToken = key.getKey();
			eventType = key.getType();
			eventCount = key.getCount();
			if (key.isFlag()) {
				sdkVersion = sdkVersion + "_" + key.getExtra();
				applicationId = key.getSource();
			} else {
				applicationId = c.getAppToken();
			}
		}

		int level = event.getSessionNumber();

		int sequence = event.getDispatch();
		// When this switch is off, language, country and the device identifiers below are written
		// as empty strings.
		final boolean version2 = ServerConfigStorage.getInstance()
				.isAppSwitchOn();

		return String
				.format(Locale.CHINA,
						"", LOG_NAME, sdkVersion,
						c.getLocalDeviceIdType(), c.getImei(), applicationToken,
						eventType, eventCount, applicationId,
						c.getOsVersion(), version2 ? c.getLanguage() : "",
						version2 ? c.getCountry() : "", c.getModel(),
						c.getManufacturer(), c.getScreenResolution(), level,
						event.getEventId(), event.getTimestamp(),
						event.getEventType(),
						urlEncode(event.getPage()),
						urlEncode(event.getSource()),
						urlEncode(event.getCategory()),
						urlEncode(event.getAction()),
						urlEncode(event.getLabel()),
						event.getValue(),
						urlEncode(event.getParamName(1)),
						urlEncode(event.getParamValue(1)),
						urlEncode(event.getParamName(2)),
						urlEncode(event.getParamValue(2)),
						urlEncode(event.getParamName(3)),
						urlEncode(event.getParamValue(3)),
						urlEncode(event.getParamName(4)),
						urlEncode(event.getParamValue(4)),
						urlEncode(event.getParamName(5)),
						urlEncode(event.getParamValue(5)), sequence,
						// check value derived from level and sequence
						event.getPriority(), level ^ sequence ^ 20111225,

						version2 ? c.getMeidHash() : "",
						version2 ? c.getMacAddress() : "",
						version2 ? c.getDeviceId() : "",
						version2 ? c.getSubscriberId() : "",
						event.getCounter(), version2 ? c.getSerialNumber() : "",
						event.getExtra());
	}

	private static String urlEncode(String s) {
		return CommonUtils.urlEncode(s);
	}

	private HttpPost httpPost = null;
	private HttpParams httpParams = null;

	private void post(byte[] bytes, boolean compress, RecordKey key)
			throws Exception {
		// Empty text, for instance when every event was filtered out, sends no request.
		if (bytes == null || bytes.length == 0)
			return;

		Logger.infoTagged("EventReportHandler", "reportWithIP: "
				+ useIpAddress);

		// Parameters and the request object are built once and reused by later posts, so the
		// socket timeout read from getMaxAppCount is fixed at the first post.
		if (httpParams == null) {
			httpParams = new BasicHttpParams();
			int timeout = ServerConfigStorage.getInstance().getMaxAppCount();
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
		}

		if (httpPost == null) {
			httpPost = new HttpPost();
			httpPost.addHeader("Connection", "close");
		}

		ConfigManager c = ConfigManager.getInstance();

		ByteArrayEntity entity;
		if (compress) {
			byte[] compressBytes = CommonUtils.compress(bytes);
			Logger.infoTagged("EventReportHandler",
					"bytes length after compress: " + compressBytes.length);

			entity = new ByteArrayEntity(compressBytes);
			// A key with its flag set posts to the fixed game URI with the key as appKey;
			// otherwise the request goes to the configured post URI, or its backup while
			// useIpAddress is set.
			if(key != null && key.isFlag()){
				httpPost.setURI(URI.create("http://report.example/reaper/server/gameCompress?appKey=" + key.getKey()));
			}else{
				httpPost.setURI(useIpAddress ? c.getBackupPostUri()
						: c.getPostUri());
				
				// The request object is reused, so the old APPTOKEN header is removed before the
				// current one is added, to avoid duplicates.
				httpPost.removeHeaders("APPTOKEN");
				httpPost.addHeader("APPTOKEN",
						ConfigManager.getInstance().getAppToken());
			}
		} else {
			Logger.infoTagged("EventReportHandler", "no compress: "
					+ bytes.length);

			entity = new ByteArrayEntity(bytes);
			// Same choice as the compressed path, with the uncompressed game URI and the
			// configured report URI or its backup.
			if(key != null && key.isFlag()){
				httpPost.setURI(URI.create("http://report.example/reaper/server/game?appKey=" + key.getKey()));
			}else{
				httpPost.setURI(useIpAddress ? c.getBackupReportUri() : c
					.getReportUri());
			}
		}
		entity.setContentType("binary/octet-stream");
		httpPost.setEntity(entity);

		// A new client is built for each post, and its connection manager is shut down in finally.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse response;

		try {
			Logger.infoTagged("EventReportHandler", httpPost.getURI()
					.toString());
			httpClient.setHttpRequestRetryHandler(retryHandler);
			response = httpClient.execute(httpPost);
			// Any completed request clears the fallback, even one whose status is not 200.
			useIpAddress = false;
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("response is not ok!");
			}
		} catch (UnknownHostException e) {
			// Only a failure on the primary host starts detection; the exception is rethrown
			// either way, so postEvents reports failure.
			if (!useIpAddress) {
				processUnknownHostException(httpPost.getURI().getHost());
			}
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private void processUnknownHostException(String host) {
		if (host == null || host.length() == 0) {
			return;
		}

		Logger.infoTagged("EventReportHandler", "processUnknownHostException.");
		try {
			// Detection runs only while the network is available; a lookup failure here is caught
			// below and leaves the fallback off.
			if (NetworkState.isNetworkAvailable()) {
				InetAddress.getByName("");

				// Allows one detection per minute: with the last at 0 s, a failure at 30 s changes
				// nothing, while one at 61 s sends a detect event and switches the next post to
				// backup URIs.
				if (lastUnknownHostTime == null
						|| System.currentTimeMillis() - lastUnknownHostTime > 60 * 1000) {
					AnalyticsTracker.getInstance().trackDomainDetectEvent(host);
					lastUnknownHostTime = System.currentTimeMillis();
					useIpAddress = true;
				}
			}
		} catch (IOException e) {
			Logger.errorTagged("EventReportHandler",
					"Exception when processUnknownHostException", e);
		}
	}
}
