/*
 * Exchanges the device's identifiers with the server for an SDK device ID and saves the returned
 * did through ConfigManager.saveDeviceId. After the base class's run() checks pass, doRequest()
 * POSTs a UTF-8 URL-encoded form of SDK, device and app fields to the did sync URL. It uses a
 * client that never retries and is shut down in every case. A private synced flag turns later
 * doRequest() calls on the same instance into no-ops once a 200 reply has arrived. A new instance
 * starts unsynced again.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 同步设备ID的Task。以IMEI为输入，换取SDK内部统一的Device
 * ID。
 * 
 */
public final class DeviceIdSyncWithServerTask extends
		AbstractReaperHttpRequestTask {

	// 重写retryHandler，不自动retry
	private DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
			0, false);

	// 标记是否完成
	private boolean synced = false;

	/**
	 * Reached only through run(). isReady() is not overridden here, so it is always true and the
	 * only gates are permission, network and screen state.
	 */
	@Override
	public final void doRequest() {
		// 如果已经同步过了，不再执行
		if (synced) {
			// An instance that already got a 200 reply returns here with no logging and no
			// traffic.
			return;
		}
		ConfigManager conf = ConfigManager.getInstance();

		Logger.infoTagged("DeviceIdSyncWithServerTask", "add device id sync task.");
		Logger.infoTagged("DeviceIdSyncWithServerTask", conf.getDidSyncUrl());

		// use POST method
		DefaultHttpClient httpClient = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			// Both timeouts use the same ServerConfigStorage value, read as milliseconds by
			// HttpConnectionParams.
			HttpConnectionParams.setSoTimeout(params,
			        ServerConfigStorage.getInstance().getMaxAppCount());
			HttpConnectionParams.setConnectionTimeout(params,
			        ServerConfigStorage.getInstance().getMaxAppCount());
			httpClient = new DefaultHttpClient(params);
			httpClient.setHttpRequestRetryHandler(retryHandler);

			HttpPost httpPost = new HttpPost();

			// did carries the IMEI and didt the MAC address; UrlEncodedFormEntity encodes every
			// pair as UTF-8 form data.
			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			postParam.add(new BasicNameValuePair("", conf.getSdkVersion()));
			postParam.add(new BasicNameValuePair("did", conf.getImei()));
			postParam.add(new BasicNameValuePair("didt", conf.getMacAddress()));
			postParam.add(new BasicNameValuePair("appkey",
			        conf.getAppToken()));
			postParam.add(new BasicNameValuePair("vname", conf
					.getAppVersionName()));
			// The numeric version code becomes text for the form; for example, 12 is sent as "12".
			postParam.add(new BasicNameValuePair("vcode", String.valueOf(conf
					.getAppVersionCode())));
			postParam.add(new BasicNameValuePair("channel", conf.getChannel()));
			postParam.add(new BasicNameValuePair("", conf.getOsVersion()));
			postParam.add(new BasicNameValuePair("lang", conf.getLanguage()));
			postParam.add(new BasicNameValuePair("country", conf.getCountry()));
			postParam.add(new BasicNameValuePair("", conf.getModel()));
			postParam.add(new BasicNameValuePair("manu", conf
					.getManufacturer()));
			postParam.add(new BasicNameValuePair("reso", conf.getScreenResolution()));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					postParam, HTTP.UTF_8);
			httpPost.setEntity(formEntity);

			// URI.create throws IllegalArgumentException for a malformed sync URL. The outer catch
			// logs it and synced stays false, so this instance can try again.
			httpPost.setURI(URI.create(conf.getDidSyncUrl()));
			httpPost.addHeader("Connection", "close");
			// 执行HTTP POST请求。
			HttpResponse response = httpClient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				String responseString = EntityUtils
						.toString(response.getEntity());
				// 解析JSON数据，获取得到的did
				JSONObject param = null;
				try {
					// getString throws JSONException when the reply has no did key, and the catch
					// only logs it.
					param = new JSONObject(responseString);
					// 设置进去
					ConfigManager.getInstance().saveDeviceId(
							param.getString("did"));
				} catch (Exception ee) {
					// 解析失败
					Log.e("DeviceIdSyncWithServerTask", "process response fail. "
							+ ee.getMessage());
				}

				// This is set on any 200 reply, even when parsing or saving failed, so this
				// instance will not send the request again.
				synced = true;
				Logger.debugTagged("DeviceIdSyncWithServerTask",
						"DeviceIdSyncWithServerTask Success: " + responseString);
			} else {
				// A non-200 reply leaves synced false, so a later doRequest() on this instance
				// sends the request again.
				Logger.warningTagged("DeviceIdSyncWithServerTask",
						"DeviceIdSyncWithServerTask fail, status code: "
								+ status);
			}

		} catch (Exception e) {
			Logger.errorTagged("DeviceIdSyncWithServerTask",
					"DeviceIdSyncWithServerTask fail.", e);
		} finally {
			// httpClient is null if setup threw before the client was built.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

}
