package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Fetches the SDK's server configuration (the items of config2) for this app and stores it.
 */
public final class EventStatistics extends ReaperHttpRequestTask {

	@Override
	protected void doRequest() {
		ConfigManager conf = ConfigManager.getInstance();
		DefaultHttpClient client = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(params, ServerConfigStorage.getInstance().getMaxAppCount());
			HttpConnectionParams.setConnectionTimeout(params, ServerConfigStorage.getInstance().getMaxAppCount());
			client = new DefaultHttpClient(params);
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpPost post = new HttpPost(URI.create(conf.getConfigUrl() + "?appkey=" + conf.getAppToken()));
			post.addHeader("Connection", "close");
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				ServerConfigStorage.getInstance().updateServerConfig(
						new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8")));
				Logger2.info("EventStatistics", "server config updated.");
			} else {
				Logger2.warn("EventStatistics", "server config fail, status code: " + status);
			}
		} catch (Exception e) {
			Logger2.error("EventStatistics", "server config fail. " + e.getMessage(), e);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
