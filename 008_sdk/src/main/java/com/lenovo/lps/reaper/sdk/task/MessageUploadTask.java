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

import com.lenovo.lps.reaper.sdk.common.EventType;
import com.lenovo.lps.reaper.sdk.common.Logger;
import com.lenovo.lps.reaper.sdk.config.AppInfo;
import com.lenovo.lps.reaper.sdk.message.MsgManager;
import com.lenovo.lps.reaper.sdk.message.ReaperMessage;
import com.lenovo.lps.reaper.sdk.serverconfig.ServerConfigStorage;

public final class MessageUploadTask extends AbstractReaperHttpRequestTask {
    
    private AppInfo settings;

    private boolean download;

    private DefaultHttpRequestRetryHandler retryHandler = 
        new DefaultHttpRequestRetryHandler(0, false);
    
    public MessageUploadTask(AppInfo config, boolean downloadMsg) {
        settings = config;
        download = downloadMsg;
    }
    
    @Override
    public final void execute() {
        do {
            if (settings.getMsgUrl() == null) {
                Logger.warn("MessageUploadTask", "server url is null.");
                break;
            }
            if (!MsgManager.getInstance().hasPendingMessages() && !download) {
                Logger.debug("MessageUploadTask", "network is not ok.");
                break;
            }
            Logger.debug("MessageUploadTask", "add message task.");
            Logger.debug("MessageUploadTask", settings.getMsgUrl());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                httpClient.setHttpRequestRetryHandler(retryHandler);
                HttpParams params = new BasicHttpParams();
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 
                        ServerConfigStorage.getInstance().getDelay());
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 
                        ServerConfigStorage.getInstance().getDelay());
                HttpPost post = new HttpPost();
                String reaperHeader = 
                    String.format("",
                            EventType.Message.name(),
                            settings.getSdkVersion(),
                            settings.getDeviceIdType(),
                            settings.getDeviceId(),
                            settings.getAppKey(),
                            settings.getVersionName(),
                            settings.getVersionCode(),
                            settings.getChannel(),
                            settings.getPlatform(),
                            settings.getLanguage(), 
                            settings.getCountry(),
                            settings.getProtocolVersion(),
                            settings.getManufacturer(),
                            settings.getResolution());
                int n = 0;
                StringBuilder messages = new StringBuilder();
                ConcurrentLinkedQueue<ReaperMessage> msgQueue = 
                    MsgManager.getInstance().getPendingMessages();
                List<ReaperMessage> deviceMsgList = 
                    new LinkedList<ReaperMessage>();
                if (0 == msgQueue.size()) {
                    // 队列为空时只发送报头和空的消息体
                    new ReaperMessage();
                    messages.append(reaperHeader)
                        .append(String.format("",
                                0, "", ""));
                } else {
                    Logger.info("MessageUploadTask", "Sending Message...");
                    for(ReaperMessage msg : msgQueue) {
                        if (n++ > 0) {
                            messages.append("\n");
                        }
                        messages.append(reaperHeader).append(msg);
                        deviceMsgList.add(msg);
                        Logger.info("MessageUploadTask", msg.toString());
                    }
                }
                post.setEntity(new StringEntity(messages.toString()));
                String url = String.format("%s?dowload=%s", 
                        settings.getMsgUrl(), download);
                post.setURI(URI.create(url));
                post.addHeader("Host", settings.getHost());
                post.setParams(params);
                int statusCode;
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    parseResponse(result);
                    Logger.info("MessageUploadTask", 
                            "Message Update Success, and Get Result: " + result);
                    MsgManager.getInstance().increaseRetry();
                    // 删除已经成功发送的消息
                    MsgManager.getInstance().removeMessages(deviceMsgList);
                } else {
                    Logger.warn("MessageUploadTask", 
                        "Get message fail, status code: " + statusCode);
                }
            } catch (Exception e) {
                Logger.error("MessageUploadTask", 
                    "Get Message fail. " + e.getMessage(), e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } while (false);
    }

    private static void parseResponse(final String result) {
        try {
            JSONArray messageArray = new JSONArray(result);
            int arrayLength = messageArray.length();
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
                    String content = messageInfo
                        .getString(messageType);  
                    MsgManager.getInstance()
                        .onMessageReceived(messageType, content);
                } catch (Exception e) {
                    Logger.warn("MessageUploadTask", 
                        "Get Message Wrong. " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("MessageUploadTask", 
                    "process response fail. " + e.getMessage());
        }
    }
    
}
