/*
 * Uploads pending messages and, when asked, polls the server for new ones, then passes received
 * messages to MsgManager. doRequest() leaves early if the message URL is null, or if nothing is
 * pending and download is false. Otherwise it builds a POST body in which each queued message is
 * prefixed by a formatted header of device and app fields, and it adds the download flag as a
 * query parameter. On HTTP 200, parseResponse() dispatches each entry of the returned JSON array
 * to MsgManager.onMessageReceived. The sent messages are then removed from the queue, while a
 * failed request leaves the queue untouched for a later run.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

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
import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.message.MsgManager;
import com.lenovo.lps.reaper.sdk.message.Message;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;

public final class MessageUploadTask extends AbstractReaperHttpRequestTask {
    
    /**
     * Supplies the URL and every header field, and is read on each request rather than through
     * ConfigManager.getInstance().
     */
    private ConfigManager settings;

    /**
     * When true, the request is sent even with an empty queue, and the flag travels to the server
     * in the URL.
     */
    private boolean download;

    /**
     * No retries, so each run makes a single attempt.
     */
    private DefaultHttpRequestRetryHandler retryHandler = 
        new DefaultHttpRequestRetryHandler(0, false);
    
    public MessageUploadTask(ConfigManager config, boolean downloadMsg) {
        settings = config;
        download = downloadMsg;
    }
    
    @Override
    public final void doRequest() {
        do {
            if (settings.getMessageUrl() == null) {
                Logger2.warn("MessageUploadTask", "server url is null.");
                break;
            }
            // With an empty queue and download false there is nothing to send or fetch, so no
            // request is made.
            if (!MsgManager.getInstance().hasPendingMessages() && !download) {
                Logger2.debug("MessageUploadTask", "network is not ok.");
                break;
            }
            Logger2.debug("MessageUploadTask", "add message task.");
            Logger2.debug("MessageUploadTask", settings.getMessageUrl());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                httpClient.setHttpRequestRetryHandler(retryHandler);
                HttpParams params = new BasicHttpParams();
                // Both timeouts take the value from getMaxAppCount().
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 
                        ServerConfigStorage.getInstance().getMaxAppCount());
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 
                        ServerConfigStorage.getInstance().getMaxAppCount());
                HttpPost post = new HttpPost();
                String reaperHeader = 
                    String.format("",
                            "Message",
                            settings.getSdkVersion(),
                            settings.getMacAddress(),
                            settings.getImei(),
                            settings.getAppToken(),
                            settings.getAppVersionName(),
                            settings.getAppVersionCode(),
                            settings.getChannel(),
                            settings.getOsVersion(),
                            settings.getLanguage(), 
                            settings.getCountry(),
                            settings.getModel(),
                            settings.getManufacturer(),
                            settings.getScreenResolution());
                int n = 0;
                StringBuilder messages = new StringBuilder();
                ConcurrentLinkedQueue<Message> msgQueue = 
                    MsgManager.getInstance().getPendingMessages();
                List<Message> deviceMsgList = 
                    new LinkedList<Message>();
                // An empty queue still yields a body of the header followed by a formatted empty
                // message, so a download-only request has a well-formed body.
                if (0 == msgQueue.size()) {
                    // 队列为空时只发送报头和空的消息体
                    new Message();
                    messages.append(reaperHeader)
                        .append(String.format("",
                                0, "", ""));
                } else {
                    Logger2.info("MessageUploadTask", "Sending Message...");
                    // The queue's iterator is weakly consistent, so messages added during this
                    // loop may or may not be included. deviceMsgList records exactly the ones that
                    // went into the body.
                    for(Message msg : msgQueue) {
                        // A newline goes before every message but the first. For example, messages
                        // A and B give header+A, then a newline, then header+B.
                        if (n++ > 0) {
                            messages.append("\n");
                        }
                        messages.append(reaperHeader).append(msg);
                        deviceMsgList.add(msg);
                        Logger2.info("MessageUploadTask", msg.toString());
                    }
                }
                post.setEntity(new StringEntity(messages.toString()));
                // The boolean formats as "true" or "false".
                String url = String.format("%s?dowload=%s", 
                        settings.getMessageUrl(), download);
                post.setURI(URI.create(url));
                post.addHeader("Host", URI.create(settings.getMessageUrl()).getHost());
                post.setParams(params);
                int statusCode;
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    parseResponse(result);
                    Logger2.info("MessageUploadTask", 
                            "Message Update Success, and Get Result: " + result);
                    // These steps run only after a 200 response. Removing only deviceMsgList keeps
                    // messages that arrived after the body was built.
                    MsgManager.getInstance().increaseRetry();
                    // 删除已经成功发送的消息
                    MsgManager.getInstance().removeMessages(deviceMsgList);
                } else {
                    Logger2.warn("MessageUploadTask", 
                        "Get message fail, status code: " + statusCode);
                }
            } catch (Exception e) {
                // This catch also covers exceptions from parseResponse's callbacks that escape its
                // own catches. Messages are not removed when one is thrown here.
                Logger2.error("MessageUploadTask", 
                    "Get Message fail. " + e.getMessage(), e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } while (false);
    }

    /**
     * Expects a JSON array of objects, each naming its message type by a key whose string value is
     * the content.
     */
    private static void parseResponse(final String result) {
        try {
            JSONArray messageArray = new JSONArray(result);
            int arrayLength = messageArray.length();
            // Declared outside the loop, so it keeps the previous element's key until a new key is
            // read.
            String messageType = "";
            for (int i = 0; i < arrayLength; i++) {
                try {
                    JSONObject messageInfo = messageArray.getJSONObject(i);
                    Iterator<String> iter = messageInfo.keys();
                    // 取最后一个键作为消息类型
                    while (iter.hasNext()) {
                        String key = iter.next();
                        messageType = key.toString();
                    }
                    // An object with no keys has no entry to read, so getString throws and the
                    // inner catch skips that element.
                    String content = messageInfo
                        .getString(messageType);  
                    MsgManager.getInstance()
                        .onMessageReceived(messageType, content);
                } catch (Exception e) {
                    Logger2.warn("MessageUploadTask", 
                        "Get Message Wrong. " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("MessageUploadTask", 
                    "process response fail. " + e.getMessage());
        }
    }
    
}
