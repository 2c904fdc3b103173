/*
 * Fetches the app's online configuration and hands the parsed JSON reply to
 * ServerConfigStorage.updateAppConfig. isReady() is overridden so that, after the base class's
 * run() checks, the request is made only when ServerConfigStorage reports the app config as due.
 * doRequest() builds a fresh HTTP client with retries disabled and POSTs a string body built from
 * ConfigManager fields. The target is the app params URL with the app token added as the appkey
 * query parameter. The connection manager is shut down in every outcome.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 获取应用在线参数的task
 * 
 */
public final class AppOnlineConfigurationUpdateTask extends
		AbstractReaperHttpRequestTask {

	// 重写retryHandler，不自动retry
	private DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
			0, false);

	public AppOnlineConfigurationUpdateTask(boolean skipTrafficCheck) {
		// Callers decide whether the base class's traffic permission check is bypassed.
		super(skipTrafficCheck);
	}

	@Override
	public final void doRequest() {
		ConfigManager conf = ConfigManager.getInstance();

		Logger.infoTagged("AppOnlineConfigurationUpdateTask",
				"add app online configuration update task.");
		Logger.infoTagged("AppOnlineConfigurationUpdateTask", conf.getAppParamsUrl());
		Logger.status("try get app online configuration.");

		DefaultHttpClient httpClient = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			// The socket and connect timeouts both take the same ServerConfigStorage value, which
			// HttpConnectionParams reads as milliseconds.
			HttpConnectionParams.setSoTimeout(params,
			        ServerConfigStorage.getInstance().getMaxAppCount());
			HttpConnectionParams.setConnectionTimeout(params,
			        ServerConfigStorage.getInstance().getMaxAppCount());
			httpClient = new DefaultHttpClient(params);
			// A handler built with zero retries and no resending of sent requests means a failed
			// execute goes straight to the outer catch.
			httpClient.setHttpRequestRetryHandler(retryHandler);

			HttpPost httpPost = new HttpPost();

			// 组织post body
			String postString = String
					.format("",
							conf.getSdkVersion(), conf.getMacAddress(),
							conf.getImei(), conf.getAppVersionName(),
							conf.getAppVersionCode(), conf.getChannel(),
							conf.getOsVersion(), conf.getLanguage(),
							conf.getCountry(), conf.getModel(),
							conf.getManufacturer(), conf.getScreenResolution());
			StringEntity entity = new StringEntity(postString);
			httpPost.setEntity(entity);
			// Together with the shutdown in finally, this keeps any connection from outliving the
			// task.
			httpPost.addHeader("Connection", "close");
			String uriTemplate = "%s?appkey=%s";
			// For a params URL u and token t, the result is u?appkey=t. URI.create throws
			// IllegalArgumentException on a malformed result, and the outer catch logs it.
			String postUri = String.format(uriTemplate,
					conf.getAppParamsUrl(),
			        conf.getAppToken());
			httpPost.setURI(URI.create(postUri));
			// 执行HTTP POST请求。
			HttpResponse response = httpClient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				String responseString = EntityUtils
						.toString(response.getEntity());
				JSONObject param = null;
				// A bad JSON body or a failure in updateAppConfig is only logged; the success logs
				// below still run because the status was 200.
				try {
					param = new JSONObject(responseString);
					ServerConfigStorage.getInstance().updateAppConfig(param);
				} catch (Exception ee) {
					Log.e("AppOnlineConfigurationUpdateTask", "process response fail. "
							+ ee.getMessage());
				}
				Logger.debugTagged(
						"AppOnlineConfigurationUpdateTask",
						"get app online configuration Success: "
								+ responseString);
				Logger.status("get app online configuration success.");
			} else {
				// A non-200 reply stores nothing and is only logged.
				Logger.warningTagged("AppOnlineConfigurationUpdateTask",
						"get app online configuration fail, status code: "
								+ status);
			}

		} catch (Exception e) {
			Logger.errorTagged("AppOnlineConfigurationUpdateTask",
					"Get app configuration fail. " + e.getMessage(), e);
		} finally {
			// httpClient is still null if the params or client construction threw, hence the
			// check.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected final boolean isReady() {
		// When this returns false, run() stops before doRequest() and no request is sent.
		return ServerConfigStorage.getInstance().isAppConfigDue();
	}
}
