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

import com.lenovo.lps.reaper.sdk.common.Logger;
import com.lenovo.lps.reaper.sdk.config.AppInfo;
import com.lenovo.lps.reaper.sdk.serverconfig.ServerConfigStorage;

public final class AppOnlineConfigUpdateTask extends AbstractReaperHttpRequestTask {
	private DefaultHttpRequestRetryHandler retryHandler = 
		new DefaultHttpRequestRetryHandler(0, false);

    public AppOnlineConfigUpdateTask(boolean skipTrafficCheck) {
        super();
        this.skipTrafficCheck = skipTrafficCheck;
    }
    
    @Override
    public final void execute() {
        do {
            if (AppInfo.getInstance().getAppConfigUrl() == null) {
                Logger.warn("AppOnlineConfigurationUpdateTask", 
                        "server url is null.");
                break;
            }
            AppInfo appConfig = AppInfo.getInstance();
            Logger.debug("AppOnlineConfigurationUpdateTask", 
                    "add app online configuration update task.");
            Logger.debug("AppOnlineConfigurationUpdateTask",
                    appConfig.getAppConfigUrl());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
            	httpClient.setHttpRequestRetryHandler(retryHandler);
                HttpParams params = new BasicHttpParams();
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 
                        ServerConfigStorage.getInstance().getDelay());
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 
                        ServerConfigStorage.getInstance().getDelay());
                HttpPost post = new HttpPost();
                String postHeader = 
                    String.format("",
                            appConfig.getSdkVersion(),
                            appConfig.getDeviceIdType(),
                            appConfig.getDeviceId(),
                            appConfig.getVersionName(),
                            appConfig.getVersionCode(),
                            appConfig.getChannel(),
                            appConfig.getPlatform(), 
                            appConfig.getLanguage(),
                            appConfig.getCountry(),
                            appConfig.getProtocolVersion(),
                            appConfig.getManufacturer(),
                            appConfig.getResolution());
                post.setEntity(new StringEntity(postHeader));
                String url = String.format("%s?appkey=%s", 
                        appConfig.getAppConfigUrl(), appConfig.getAppKey());            
                post.setURI(URI.create(url));
                post.addHeader("Host", appConfig.getHost());
                post.setParams(params);
                int statusCode;
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    try {
                        JSONObject onlineConfig = new JSONObject(result);
                        ServerConfigStorage.getInstance().saveAppConfig(onlineConfig);
                    } catch (Exception e) {
                        Log.e("AppOnlineConfigurationUpdateTask", 
                            "process response fail. " + e.getMessage());
                    }
                    Logger.info("AppOnlineConfigurationUpdateTask", 
                        "get app online configuration Success: " + result);
                } else {
                    Logger.warn("AppOnlineConfigurationUpdateTask", 
                    "get app online configuration fail, status code: " + statusCode);
                }
                ServerConfigStorage.getInstance().saveAppConfigTimestamp();
            } catch (Exception e) {
                Logger.error("AppOnlineConfigurationUpdateTask", 
                    "Get app configuration fail. " + e.getMessage(), e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } while (false);
    }

}
