/*
 * Sends the device and app identity to the device-id sync URL once per process and saves the
 * device id the server returns. doRequest() leaves early when the static synced flag is already
 * set or the URL is null. Otherwise it posts a UTF-8 form built from ConfigManager values. On HTTP
 * 200 it reads the "did" field from the JSON reply and saves it through
 * ConfigManager.saveDeviceId. It then sets synced, so later instances skip the request. Any other
 * status, or an exception while sending, leaves synced false, so a later run tries again.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;

public final class DeviceIdSyncTask extends AbstractReaperHttpRequestTask {

    // 仅同步一次。
    private static boolean synced = false;

    /**
     * No retries, so a failed attempt is retried only by a later run of the task.
     */
    private DefaultHttpRequestRetryHandler retryHandler = 
        new DefaultHttpRequestRetryHandler(0, false);

    @Override
    public final void doRequest() {
        // The do/while(false) runs once and lets each guard leave through break.
        do {
            if (synced) {
                Logger2.warn("DeviceIdSyncWithServerTask", 
                        "has executed this task.");
                break;
            }
            if (ConfigManager.getInstance().getDidSyncUrl() == null) {
                Logger2.warn("DeviceIdSyncWithServerTask", 
                        "server url is null.");
                break;
            }
            ConfigManager appConfig = ConfigManager.getInstance();
            Logger2.debug("DeviceIdSyncWithServerTask", 
                    "add device id sync task.");
            Logger2.debug("DeviceIdSyncWithServerTask",
                    appConfig.getDidSyncUrl());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                httpClient.setHttpRequestRetryHandler(retryHandler);
                HttpParams params = new BasicHttpParams();
                // Both timeouts take the value returned by getMaxAppCount().
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 
                        ServerConfigStorage.getInstance().getMaxAppCount());
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 
                        ServerConfigStorage.getInstance().getMaxAppCount());
                HttpPost post = new HttpPost();
                // Each pair sends one ConfigManager value. The "did" pair carries getImei() and
                // the "didt" pair carries getMacAddress(). A null value is sent as a name with no
                // value.
                List<BasicNameValuePair> entryList = 
                    new ArrayList<BasicNameValuePair>();            
                entryList.add(new BasicNameValuePair(
                        "", appConfig.getSdkVersion()));
                entryList.add(new BasicNameValuePair(
                        "did", 
                        appConfig.getImei()));
                entryList.add(new BasicNameValuePair(
                        "didt", 
                        appConfig.getMacAddress()));
                entryList.add(new BasicNameValuePair(
                        "appkey", 
                        appConfig.getAppToken()));
                entryList.add(new BasicNameValuePair(
                        "vname", 
                        appConfig.getAppVersionName()));
                entryList.add(new BasicNameValuePair(
                        "vcode", 
                        String.valueOf(appConfig.getAppVersionCode())));
                entryList.add(new BasicNameValuePair(
                        "channel", 
                        appConfig.getChannel()));
                entryList.add(new BasicNameValuePair(
                        "", 
                        appConfig.getOsVersion()));
                entryList.add(new BasicNameValuePair(
                        "lang", 
                        appConfig.getLanguage()));
                entryList.add(new BasicNameValuePair(
                        "country", 
                        appConfig.getCountry()));
                entryList.add(new BasicNameValuePair(
                        "", 
                        appConfig.getModel()));
                entryList.add(new BasicNameValuePair(
                        "manu", 
                        appConfig.getManufacturer()));
                entryList.add(new BasicNameValuePair(
                        "reso", 
                        appConfig.getScreenResolution()));
                // The form is percent-encoded as UTF-8, so values with spaces or non-ASCII
                // characters reach the server intact.
                UrlEncodedFormEntity urlEncodedFormEntity = 
                    new UrlEncodedFormEntity(entryList, "UTF-8");
                post.setEntity(urlEncodedFormEntity);
                int statusCode;
                post.setURI(URI.create(appConfig.getDidSyncUrl()));
                // The Host header repeats the host part of the sync URL.
                post.addHeader("Host", 
                        URI.create(appConfig.getDidSyncUrl()).getHost());
                post.setParams(params);
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when "did" is absent, and the catch below
                        // logs it without saving anything.
                        String syncedDeviceId = jsonObject
                            .getString("did");
                        ConfigManager.getInstance().saveDeviceId(syncedDeviceId);
                    } catch (Exception e) {
                        Log.e("DeviceIdSyncWithServerTask", 
                            "process response fail. " + e.getMessage());
                    }
                    // This is set after any 200 response, even when the reply could not be parsed
                    // and no id was saved, so such a reply also ends all further syncing.
                    synced = true;
                    Logger2.info("DeviceIdSyncWithServerTask", 
                        "DeviceIdSyncWithServerTask Success: " + result);
                } else {
                    Logger2.warn("DeviceIdSyncWithServerTask", 
                        "DeviceIdSyncWithServerTask fail, status code: " + statusCode);
                }
            } catch (Exception e) {
                // Network and URI errors end up here and leave synced false.
                Logger2.error("DeviceIdSyncWithServerTask", 
                    "DeviceIdSyncWithServerTask fail.", e);
            } finally {
                // Each call builds its own client, so its connection manager is shut down on every
                // path.
                httpClient.getConnectionManager().shutdown();
            }
        } while (false);
    }

}
