package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;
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
import org.json.JSONObject;

/**
 * Fetches the app's online configuration (appparams) and stores it; force fetches even when the
 * last update is recent and when traffic is not permitted.
 */
public final class UploadTask extends ReaperHttpRequestTask {

	private final boolean force;

	public UploadTask(boolean force) {
		super(force);
		this.force = force;
	}

	@Override
	protected boolean isReady() {
		return force || ServerConfigStorage.getInstance().isAppConfigDue();
	}

	@Override
	protected void doRequest() {
		ConfigManager conf = ConfigManager.getInstance();
		Logger.status("try get app online configuration.");
		DefaultHttpClient client = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(params, ServerConfigStorage.getInstance().getMaxAppCount());
			HttpConnectionParams.setConnectionTimeout(params, ServerConfigStorage.getInstance().getMaxAppCount());
			client = new DefaultHttpClient(params);
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpPost post = new HttpPost(URI.create(conf.getUrlPath9() + "?appkey=" + conf.getAppToken()));
			post.addHeader("Connection", "close");
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				ServerConfigStorage.getInstance().updateAppConfig(
						new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
				Logger.status("get app online configuration success.");
			} else {
				Logger2.warn("UploadTask", "get app online configuration fail, status code: " + status);
			}
		} catch (Exception e) {
			Logger2.error("UploadTask", "get app online configuration fail. " + e.getMessage(), e);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
