/*
 * Fetches the app's online configuration from the server and hands it to ServerConfigStorage.
 * doRequest() builds a POST whose body is a String.format of device and app attributes read from
 * ConfigManager, and whose URL is the app-params URL plus the app token as the appkey query
 * parameter. It sends the request with a fresh Apache DefaultHttpClient. On HTTP 200 it parses the
 * body as a JSONObject and passes it to updateAppConfig. After any response it marks the app
 * config as updated, and it always shuts the client's connection manager down.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;

public final class AppOnlineConfigUpdateTask extends AbstractReaperHttpRequestTask {
	/**
	 * Zero retries, and requests that were already sent are not retried, so each doRequest() call
	 * makes one attempt at most.
	 */
	private DefaultHttpRequestRetryHandler retryHandler = 
		new DefaultHttpRequestRetryHandler(0, false);

    public AppOnlineConfigUpdateTask(boolean skipTrafficCheck) {
        super(skipTrafficCheck);
    }
    
    @Override
    public final void doRequest() {
        // The do/while(false) runs once and lets the null-URL check leave through break rather
        // than with nested ifs.
        do {
            if (ConfigManager.getInstance().getAppParamsUrl() == null) {
                Logger2.warn("AppOnlineConfigurationUpdateTask", 
                        "server url is null.");
                break;
            }
            ConfigManager appConfig = ConfigManager.getInstance();
            Logger2.debug("AppOnlineConfigurationUpdateTask", 
                    "add app online configuration update task.");
            Logger2.debug("AppOnlineConfigurationUpdateTask",
                    appConfig.getAppParamsUrl());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
            	httpClient.setHttpRequestRetryHandler(retryHandler);
                HttpParams params = new BasicHttpParams();
                // The connection and socket timeouts both take the value from getMaxAppCount(),
                // and Apache HttpClient reads it as milliseconds.
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 
                        ServerConfigStorage.getInstance().getMaxAppCount());
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 
                        ServerConfigStorage.getInstance().getMaxAppCount());
                HttpPost post = new HttpPost();
                String postHeader = 
                    String.format("",
                            appConfig.getSdkVersion(),
                            appConfig.getMacAddress(),
                            appConfig.getImei(),
                            appConfig.getAppVersionName(),
                            appConfig.getAppVersionCode(),
                            appConfig.getChannel(),
                            appConfig.getOsVersion(), 
                            appConfig.getLanguage(),
                            appConfig.getCountry(),
                            appConfig.getModel(),
                            appConfig.getManufacturer(),
                            appConfig.getScreenResolution());
                post.setEntity(new StringEntity(postHeader));
                // The appkey value is inserted without URL encoding, so URI.create throws
                // IllegalArgumentException if the token holds illegal URI characters. The outer
                // catch logs that failure.
                String url = String.format("%s?appkey=%s", 
                        appConfig.getAppParamsUrl(), appConfig.getAppToken());            
                post.setURI(URI.create(url));
                // The Host header is taken from the base params URL alone, without the query
                // string.
                post.addHeader("Host", URI.create(appConfig.getAppParamsUrl()).getHost());
                post.setParams(params);
                int statusCode;
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    try {
                        JSONObject onlineConfig = new JSONObject(result);
                        // A body that is not a JSON object is caught here and logged. Control
                        // still goes on to the success log and markAppConfigUpdated().
                        ServerConfigStorage.getInstance().updateAppConfig(onlineConfig);
                    } catch (Exception e) {
                        Log.e("AppOnlineConfigurationUpdateTask", 
                            "process response fail. " + e.getMessage());
                    }
                    Logger2.info("AppOnlineConfigurationUpdateTask", 
                        "get app online configuration Success: " + result);
                } else {
                    Logger2.warn("AppOnlineConfigurationUpdateTask", 
                    "get app online configuration fail, status code: " + statusCode);
                }
                // This runs for both 200 and non-200 responses, so a server error still counts as
                // updated. It is skipped only when execute or reading the body throws.
                ServerConfigStorage.getInstance().markAppConfigUpdated();
            } catch (Exception e) {
                Logger2.error("AppOnlineConfigurationUpdateTask", 
                    "Get app configuration fail. " + e.getMessage(), e);
            } finally {
                // Shutting the connection manager down releases the client's connections on every
                // path, since each call builds its own client.
                httpClient.getConnectionManager().shutdown();
            }
        } while (false);
    }

}
