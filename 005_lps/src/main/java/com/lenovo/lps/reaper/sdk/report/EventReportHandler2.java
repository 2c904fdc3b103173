/*
 * Sends analytics events to the server by HTTP POST. postEvents formats each event as one line in
 * a shared text buffer, skipping some when a session is given; sendData then encodes the text as
 * UTF-8, may deflate it, picks the target URI and posts it. A failed host lookup can set
 * domainDetected, which sends the next post to the backup URIs, and any completed request clears
 * it again. The buffer is static and the HttpPost is reused, so overlapping calls, even on
 * different instances, would mix their data.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.session.SessionRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class EventReportHandler2 {
	/**
	 * One buffer shared by all instances and cleared at the start of each postEvents; 4 KB is only
	 * its starting capacity.
	 */
	private static final StringBuilder buffer = new StringBuilder(4 * 1024);
	/**
	 * Created on first use by prepareHttp and reused for every post, so its URI, entity and
	 * headers carry over from the previous call unless they are overwritten.
	 */
	private HttpPost httpPost = null;
	private HttpParams httpParams = null; 
	/**
	 * Time of the last detection event raised by handleUnknownHost, used to allow at most one
	 * every 60 seconds.
	 */
	private Long lastUnknownHostTime;
	/**
	 * Set after an unknown-host failure triggers detection; sendData then posts to the backup URIs
	 * until a request completes.
	 */
	private boolean domainDetected = false;
	/**
	 * Zero retries, and none after the request was sent, so each post is tried once.
	 */
	private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0,
			false);

	/**
	 * Returns events.length on success, even when some events were skipped, and 0 on null input or
	 * any exception; an empty array posts nothing and also returns 0.
	 */
	public int postEvents(AnalyticsEvent[] events, SessionRecord session) {
		Logger2.info("EventReportHandler", "in postEvents");
		if (events == null) {
			return 0;
		} else {
			try {
				Logger.debug(events.length + " event(s) is(are) reporting");
				buffer.delete(0, buffer.length());
				// ServerConfigStorage makes the first compression choice from the batch size; it
				// may be forced on below.
				boolean compress = ServerConfigStorage.getInstance().isSendRateAllowed(events.length);
				int recordCounts = 0;
				for (AnalyticsEvent e : events) {
					// With a session, a session of size 0 drops "__PAGEVIEW__" events, and a
					// session of size 1 keeps only them.
					if (session != null) {
						if ((session.getSize() == 0 && e.getCategory().equals("__PAGEVIEW__"))
								|| (session.getSize() == 1 && !e.getCategory().equals("__PAGEVIEW__"))) {
							continue;
						}
					}
					recordCounts++;
					String event = formatEvent(e, session);
					buffer.append(event);
					buffer.append("\n");
				}

				String events1 = buffer.toString();
				Logger2.debug("EventReportHandler", events1);
				Logger2.debug("EventReportHandler", "events length: " + buffer.length());

				// In session mode, more than one kept record always turns compression on, whatever
				// the rate check said.
				if (session != null && recordCounts > 1) {
					compress = true;
				}

				byte[] contents = events1.getBytes("UTF-8");
				sendData(contents, compress, session);
				Logger2.debug("EventReportHandler", "post finished.");
				Logger.debug(events.length + " event(s) report success");
				// The count covers all input events, not just the recordCounts that were written.
				return events.length;
			} catch (Exception e) {
				Logger2.error("EventReportHandler",
						"Exception when post events. " + e.getMessage(), e);
				Logger.warn(events.length + " event(s) report fail: " + e.getMessage());
				return 0;
			}
		}

	}

	/**
	 * Throws IOException for a non-200 response or a network error; postEvents turns either into a
	 * return of 0.
	 */
	private void sendData(byte[] contents, boolean compress, SessionRecord session)
			throws IOException {
		if (contents == null || contents.length == 0) {
			return;
		} else {
			Logger2.debug("EventReportHandler", "reportWithIP: " + domainDetected);
			// Makes sure httpParams and httpPost exist before they are configured below.
			prepareHttp();
			ByteArrayEntity entity = null;

			ConfigManager configManager = ConfigManager.getInstance();
			if (compress) {
				byte[] newBytes = Utils.deflate(contents);
				Logger2.debug("EventReportHandler", "bytes length after compress: "
						+ newBytes.length);
				entity = new ByteArrayEntity(newBytes);
          // An enabled session posts to a fixed game endpoint with the session label as appKey;
          // otherwise the ConfigManager URIs are used, the backup ones while domainDetected is
          // set.
          if (session != null && session.isEnabled()) {
            httpPost.setURI(URI.create("http://stats.example/" +
                "reaper/server/gameCompress?" + "appKey=" + session.getLabel()));
          } else {
            httpPost.setURI(domainDetected ? configManager.getBackupPostUri()
                : configManager.getPostUri());
            // Removing before adding keeps the reused HttpPost at a single APPTOKEN header instead
            // of one more per call.
            httpPost.removeHeaders("APPTOKEN");
            httpPost.addHeader("APPTOKEN", ConfigManager.getInstance()
                .getAppToken());
          }
			} else {
				Logger2.debug("EventReportHandler", "no compress: " + contents.length);
				entity = new ByteArrayEntity(contents);
          if (session != null && session.isEnabled()) {
            httpPost.setURI(URI.create("http://stats.example/" +
                "reaper/server/game?" + "appKey=" + session.getLabel()));
          } else {
            // The uncompressed path adds no APPTOKEN header, but one added by an earlier
            // compressed post stays on the reused request.
            httpPost.setURI((domainDetected ? configManager.getBackupReportUri()
                : configManager.getReportUri()));
          }
			}
			entity.setContentType("binary/octet-stream");
			httpPost.setEntity(entity);
			// A new client is made for each post, built from the shared httpParams and shut down
			// in the finally block.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			try {
				Logger2.debug("EventReportHandler", httpPost.getURI().toString());
				httpClient.setHttpRequestRetryHandler(retryHandler);
				HttpResponse response = httpClient.execute(httpPost);
				// Any response, even an error status, clears domainDetected, so the next post goes
				// back to the primary URIs.
				domainDetected = false;
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					return;
				} else {
					throw new IOException("response is not ok!");
				}
			} catch (UnknownHostException e) {
				// Detection runs only when this post went to the primary host; a failure on the
				// backup host is simply rethrown.
				if (domainDetected == false) {
					handleUnknownHost(httpPost.getURI().getHost());
				}
				throw e;
			} finally {
				ClientConnectionManager mgr = httpClient.getConnectionManager();
				mgr.shutdown();
			}

		}
	}

	/**
	 * The socket timeout is set once, from ServerConfigStorage.getMaxAppCount, when the params are
	 * first built, so later config changes never reach it; "Connection: close" is also added only
	 * once to the reused request.
	 */
	private void prepareHttp() {
		if (httpParams == null) {
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(this.httpParams, ServerConfigStorage.getInstance()
					.getMaxAppCount());
		}
		if (httpPost == null) {
			httpPost = new HttpPost();
			httpPost.addHeader("Connection", "close");
		}
	}

	private void handleUnknownHost(String host) {
		// Without a host name there is nothing to report, so detection is skipped.
		if (host == null || host.length() == 0) {
			return;
		}
		Logger2.debug("EventReportHandler", "processUnknownHostException.");
		try {
			// Detection needs the network to be up and the following lookup to succeed; an
			// UnknownHostException there is an IOException, so it is logged and nothing is
			// flagged.
			if (NetworkState.isNetworkAvailable()) {
				InetAddress.getByName("");
				// Rate limit: at most one detection event per 60000 ms. Inside that window
				// domainDetected is not set, so the next post stays on the primary URIs.
				if (lastUnknownHostTime == null
						|| (System.currentTimeMillis() - lastUnknownHostTime) > 60000) {
					AnalyticsTracker.getInstance().trackDomainDetectEvent(host);
					lastUnknownHostTime = System.currentTimeMillis();
					domainDetected = true;
				}
			}
		} catch (IOException e) {
			Logger2.error("EventReportHandler", "Exception when processUnknownHostException",
					e);
		}
	}

	/**
	 * Builds one report line from ConfigManager's device data and the event's fields, and returns
	 * the String.format result. It throws when no app token is set, which fails the whole batch in
	 * postEvents.
	 */
	private String formatEvent(AnalyticsEvent e, SessionRecord session) throws Exception {
		// Parameter index: arguments are evaluated left to right, so each getParamName(n) and
		// getParamValue(n++) pair reads slot n and then advances, giving pairs 1 to 5 in order.
		int n = 1;
		ConfigManager configManager = ConfigManager.getInstance();
		String applicationToken = configManager.getAppToken();
		if (applicationToken == null) {
			throw new Exception("applicationToken is error.");
		}
		String categoryId = e.getCategoryId();
		int status = e.getStatus();
		String region = e.getRegion();
		String sdkVersion = configManager.getSdkVersion();
		// A session replaces the token, category id and status. An enabled session also appends
		// its extra to the SDK version and uses its host as the region; otherwise the region
		// becomes the app token.
		if (session != null) {
			applicationToken = session.getLabel();
			categoryId = session.getKind();
			status = session.getCount();
			if (session.isEnabled()) {
				sdkVersion += ("_" + session.getExtra());
				region = session.getHost();
			} else {
				region = ConfigManager.getInstance().getAppToken();
			}
		}

		int sessionNum = e.getSessionNumber();
		int dispatch = e.getDispatch();
		// XOR of the session number, the dispatch count and a fixed constant, sent alongside both
		// values.
		int checkCode = sessionNum ^ dispatch ^ 0x132df79;
		// When ServerConfigStorage's app switch is off, language, country, MEID hash, MAC address,
		// device id, subscriber id and serial number are all sent as empty strings.
		boolean isSendExtras = ServerConfigStorage.getInstance().isAppSwitchOn();

		String str = String
				.format(Locale.CHINA,
						"",
						"KLog",
						sdkVersion, configManager.getLocalDeviceIdType(), configManager.getLocalDeviceId(),
						applicationToken, categoryId, status, region,
						configManager.getOsVersion(), isSendExtras ? configManager.getLanguage() : "",
						isSendExtras ? configManager.getCountry() : "",
						configManager.getModel(), configManager.getManufacturer(),
						configManager.getScreenResolution(), sessionNum,
						e.getEventId(), e.getTimestamp(), e.getEventType(),
						Utils.urlEncode(e.getPage()), Utils
								.urlEncode(e.getSource()), Utils.urlEncode(e.getCategory()),
						Utils.urlEncode(e.getAction()), Utils
								.urlEncode(e.getLabel()), e.getValue(), Utils
								.urlEncode(e.getParamName(n)),
						Utils.urlEncode(e.getParamValue(n++)), Utils.urlEncode(e
								.getParamName(n)),
						Utils.urlEncode(e.getParamValue(n++)), Utils.urlEncode(e
								.getParamName(n)),
						Utils.urlEncode(e.getParamValue(n++)), Utils.urlEncode(e
								.getParamName(n)),
						Utils.urlEncode(e.getParamValue(n++)), Utils.urlEncode(e
								.getParamName(n)),
						Utils.urlEncode(e.getParamValue(n++))
						, dispatch, e.getPriority(), checkCode, isSendExtras ? configManager.getMeidHash() : "",	isSendExtras ? configManager.getMacAddress() : "",
						isSendExtras ? configManager.getDeviceId() :"",
						isSendExtras ? configManager.getSubscriberId() :"",
						e.getCounter(), isSendExtras ? configManager.getSerialNumber() : "" ,e.getExtra());
		return str;
	}

}
