/*
 * Posts a request to the all-messages URL from ConfigManager and, on HTTP 200, parses the JSON
 * reply into a list of UploadMessage and a list of DownloadMessage, which it hands together to
 * MessageManager.notifyDownloadAllMessages. A non-200 status or any exception while sending is
 * reported through MessageManager.notifyDownloadAllMessagesTaskFail instead. Each doRequest call
 * builds its own HTTP client and shuts its connection manager down in finally, so no connection
 * outlives a run. A reply that fails to parse is only logged and triggers neither callback.
 */
package com.lenovo.lps.reaper.sdk.message;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.task.AbstractReaperHttpRequestTask;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Download all messages task to get latest app messages.
 * 
 */
public final class AllMessagesDownloadTask extends AbstractReaperHttpRequestTask {

    /**
     * Zero retries and no resending of requests already sent, so a failed execute throws at once
     * and goes to the failure notification below.
     */
    private DefaultHttpRequestRetryHandler requestHandler = new DefaultHttpRequestRetryHandler(0, false);

    @Override
    public final void doRequest() {
        ConfigManager cm = ConfigManager.getInstance();
        Logger.infoTagged("DownloadAllMessagesTask", "add DownloadAllMessagesTask.");
        Logger.infoTagged("DownloadAllMessagesTask", cm.getAllMessageUrl());

        DefaultHttpClient httpClient = null;
        try {

            BasicHttpParams httpParams = new BasicHttpParams();
            // Both the read timeout and the connect timeout, in milliseconds, come from the same
            // ServerConfigStorage value.
            HttpConnectionParams.setSoTimeout(httpParams, ServerConfigStorage.getInstance().getMaxAppCount());
            HttpConnectionParams.setConnectionTimeout(httpParams, ServerConfigStorage.getInstance()
                    .getMaxAppCount());

            httpClient = new DefaultHttpClient(httpParams);
            httpClient.setHttpRequestRetryHandler(requestHandler);
            HttpPost httppost = new HttpPost();

            String xmlRequest = String.format("", "Message", cm.getSdkVersion(),
                    cm.getMacAddress(), cm.getImei(), cm.getAppToken(), cm.getAppVersionName(), cm.getAppVersionCode(),
                    cm.getChannel(), cm.getOsVersion(), cm.getLanguage(), cm.getCountry(),
                    cm.getModel(), cm.getManufacturer(), cm.getScreenResolution());
            StringEntity entity = new StringEntity(xmlRequest);
            httppost.setEntity(entity);
            // URI.create throws IllegalArgumentException on a malformed URL; the catch below turns
            // that into a failure notification.
            httppost.setURI(URI.create(String.format(cm.getAllMessageUrl())));
            // Asks the server to close the connection after the reply, which suits a client that
            // is shut down as soon as this call ends.
            httppost.addHeader("Connection", "close");
            HttpResponse response = httpClient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; any other code, including other 2xx codes, goes
            // to the failure callback.
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity());
                // parseResponse catches its own exceptions, so a malformed body still reaches the
                // success log line and sends no failure callback.
                parseResponse(result);
                Logger.debugTagged("DownloadAllMessagesTask", "Message download success, and result: " + result);
            } else {
                String message = "Download all messages task fail, status code: " + statusCode;
                Logger.warningTagged("DownloadAllMessagesTask", message);
                MessageManager.getInstance().notifyDownloadAllMessagesTaskFail(message);
            }

        } catch (Exception e) {
            // Network errors, timeouts and entity read errors all end here and are reported the
            // same way as a bad status code.
            String message = "Download all messages task exception: " + e.getMessage();
            Logger.errorTagged("DownloadAllMessagesTask", message, e);
            MessageManager.getInstance().notifyDownloadAllMessagesTaskFail(message);
        } finally {
            // httpClient is still null if building the params or the client threw, so there is
            // nothing to shut down in that case.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Expects a JSON object with arrays "ClientAppMessage" and "ServerAppMessage", where each
     * element has "body", "header" and a long "time", and server elements also have "type". A
     * missing key throws JSONException, and a non-array value throws ClassCastException on the
     * cast. Either one aborts the whole parse.
     */
    private static void parseResponse(String xml) {
        try {
            JSONObject jsonObj = new JSONObject(xml);
            JSONArray clientArr = (JSONArray) jsonObj.get("ClientAppMessage");
            List<UploadMessage> clientMessages = new ArrayList<UploadMessage>(clientArr.length());
            for (int i = 0; i < clientArr.length(); i++) {
                JSONObject msg = clientArr.getJSONObject(i);
                UploadMessage clientMsg = new UploadMessage();
                clientMsg.setBody(msg.getString("body"));
                clientMsg.setHead(msg.getString("header"));
                clientMsg.setTimeInMills(msg.getLong("time"));
                clientMessages.add(clientMsg);
            }

            JSONArray serverArr = (JSONArray) jsonObj.get("ServerAppMessage");
            List<DownloadMessage> serverMessages = new ArrayList<DownloadMessage>(serverArr.length());
            for (int i = 0; i < serverArr.length(); i++) {
                JSONObject msg = serverArr.getJSONObject(i);
                DownloadMessage serverMsg = new DownloadMessage();
                serverMsg.setBody(msg.getString("body"));
                serverMsg.setHead(msg.getString("header"));
                serverMsg.setTimeInMills(msg.getLong("time"));
                serverMsg.setType(msg.getString("type"));
                serverMessages.add(serverMsg);
            }

            // Runs only after both arrays have parsed, so MessageManager never receives a partial
            // result.
            MessageManager.getInstance().notifyDownloadAllMessages(clientMessages, serverMessages);
        } catch (Exception e) {
            String message = "process response fail. " + e.getMessage();
            // Uses android.util.Log directly, so this line is written whether or not Logger's
            // verbose flag is set.
            Log.e("DownloadAllMessagesTask", message);
        }
    }
}
