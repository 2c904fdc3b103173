/*
 * Sends the local device id plus app and device details to the device-id sync URL as form
 * parameters. On a 200 reply it saves the did field of the JSON body through ConfigManager. It
 * runs behind ReaperHttpRequestTask's gates without the report-permission skip, since its only
 * constructor leaves that flag false. It keeps the default isReady, which always returns true.
 * After one 200 reply, later runs of the same instance return at once.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.http.HttpHelper;
import com.lenovo.lps.reaper.sdk.http.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.http.HttpResponse2;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public final class DeviceIdSyncTask extends ReaperHttpRequestTask {

    /**
     * Set only after a 200 reply; a failed attempt leaves it false, so the next run of this
     * instance tries again.
     */
    private boolean synced;

    public DeviceIdSyncTask() {
    }

    /**
     * A body that is not JSON or lacks a did string throws inside the try, is logged, and
     * saveDeviceId is not called.
     */
    private void processResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            ConfigManager.getInstance().saveDeviceId(jsonObject.getString("did"));
        } catch (Exception e) {
            Logger2.error("DeviceIdSyncWithServerTask", "process response fail. " + e.getMessage());
        }
    }

    @Override
    public final void sendRequest() {
        // Checked first in sendRequest, after run's gates have passed, so a synced instance sends
        // nothing more.
        if(synced){
            return ;
        }
        ConfigManager configManager = ConfigManager.getInstance();
        Logger2.debug("DeviceIdSyncWithServerTask", "add device id sync task.");
        Logger2.debug("DeviceIdSyncWithServerTask", configManager.getDidSyncUrl());
        try {
            // The version code is sent as a decimal string, so 42 becomes "42"; the reply must be
            // a JSON object carrying a did string for the id to be saved.
            HttpResponse2 response = HttpHelper.execute(new HttpRequestBuilder().setMethod(1)
                  .setUrl(new URL(configManager.getDidSyncUrl()))
                  .setReadTimeout(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getRetryCount())
                  .setTrustAllCerts(false)
                  .setContentType("application/x-www-form-urlencoded; charset=UTF-8")
                  .addParam("", configManager.getSdkVersion())
                  .addParam("did", configManager.getLocalDeviceId())
                  .addParam("didt", configManager.getLocalDeviceIdType())
                  .addParam("appkey", configManager.getAppToken())
                  .addParam("vname", configManager.getAppVersionName())
                  .addParam("vcode", String.valueOf(configManager.getAppVersionCode()))
                  .addParam("channel", configManager.getChannel())
                  .addParam("", configManager.getOsVersion())
                  .addParam("lang", configManager.getLanguage())
                  .addParam("country", configManager.getCountry())
                  .addParam("", configManager.getModel())
                  .addParam("manu", configManager.getManufacturer())
                  .addParam("reso", configManager.getScreenResolution())
                  .build());

            int statusCode = response.getStatusCode();

            if (statusCode == 200) {
                processResponse(response.getBody());
                // Set once processResponse returns, whatever it did with the body, so any 200
                // reply ends syncing for this instance.
                synced=true;
                Logger2.info("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask Success: " + response.getBody());
            } else {
                // Any status other than 200 is only logged and leaves synced false for a later
                // retry.
                Logger2.warn("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask fail, status code: " + statusCode);
            }

        } catch (UnknownHostException e1) {
            // Exceptions from building the URL or from the call are logged and also leave synced
            // false.
            Logger2.exception("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask fail.", e1);
        } catch (Exception e1) {
            Logger2.exception("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask fail.", e1);
        }
    }

}
