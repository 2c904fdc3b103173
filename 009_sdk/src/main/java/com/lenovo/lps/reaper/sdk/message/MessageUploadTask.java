/*
 * Posts every queued message to the configured message URL in one HTTP request, or a single
 * empty-message line when the queue is empty. A flag in the URL tells the server whether to return
 * messages. On status 200, each response element goes to MessageManager.onMessageReceived, the
 * upload interval advances and the sent messages are removed. Any other status or an IOException
 * only notifies the listener of failure and leaves the queue intact. Each run builds its own HTTP
 * client and shuts it down in finally.
 */
package com.lenovo.lps.reaper.sdk.message;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.task.AbstractReaperHttpRequestTask;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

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

public final class MessageUploadTask extends AbstractReaperHttpRequestTask{

    /**
     * Zero retries, so a failed request is not resent within one run.
     */
    private DefaultHttpRequestRetryHandler retryHandler=new DefaultHttpRequestRetryHandler(0, false);
	private boolean downloadMessage;
	
	public MessageUploadTask(boolean downloadMessage){
		this.downloadMessage = downloadMessage;
	}
	
	@Override
	public final void doRequest() {
		
		// The queue may have been emptied between dispatch and run; without the download flag
		// there is nothing worth sending.
		if(!(downloadMessage||MessageManager.getInstance().hasMessages())){
			Logger.infoTagged(TAG, "will not execute message task, and downloadMessage: "+downloadMessage);
			return;
		}
			
		ConfigManager config = ConfigManager.getInstance();

		Logger.infoTagged(TAG, "add message task.");
		Logger.infoTagged(TAG, config.getMessageUrl());

		DefaultHttpClient client = null;
		try{
			BasicHttpParams httpParameters = new BasicHttpParams();

			// Socket and connection timeouts both take the value from getMaxAppCount, in
			// milliseconds.
			HttpConnectionParams.setSoTimeout(httpParameters, ServerConfigStorage.getInstance().getMaxAppCount());
			HttpConnectionParams.setConnectionTimeout(httpParameters, ServerConfigStorage.getInstance().getMaxAppCount());
			client = new DefaultHttpClient(httpParameters);
			client.setHttpRequestRetryHandler(retryHandler);
			// Device and app fields placed at the start of every message line.
			String common = String.format("", "Message", //type
					config.getSdkVersion(), config.getMacAddress(), config.getImei(),
					config.getAppToken(), config.getAppVersionName(), config.getAppVersionCode(), 
					config.getChannel(), config.getOsVersion(), config.getLanguage(), 
					config.getCountry(), config.getModel(), config.getManufacturer(), 
					config.getScreenResolution());

			StringBuilder sb = new StringBuilder();
			StringBuilder senditem;
			{
				int i=0;
				Message message = null;
				// Only messages appended to this body are removed after success, so messages
				// queued during the request stay for the next run.
				List<Message> finishedMsg = new LinkedList<Message>();
				ConcurrentLinkedQueue<Message> messages = MessageManager.getInstance().getMessages();
				// An empty queue still sends the common fields with an id-0 message, so a
				// download-only request reaches the server.
				if(0==messages.size()){
					sb.append(common);
					message = new Message();
					senditem = sb.append(String.format("", message.getId(),"",""));
				}else{
					Logger.debugTagged(TAG, "Sending Message...");
					for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
						message = iterator.next();
						// Lines after the first are separated by a newline; each holds the common
						// fields followed by the message's toString form.
						if(i++>0)
							sb.append("\n");
						sb.append(common);
						sb.append(message);
						finishedMsg.add(message);
						Logger.debugTagged(TAG, message.toString());
					}
				}
				
				senditem = sb;
				
				final String sItem = senditem.toString();
				
				final HttpPost postItem = new HttpPost();
				postItem.setEntity(new StringEntity(sItem));
				// add the downloadMessage flag to the URL
				postItem.setURI(URI.create(String.format("%s?dowload=%s", ConfigManager.getInstance().getMessageUrl(), downloadMessage)));
				postItem.addHeader("Connection", "close");
				
				HttpResponse resOfPostItem = client.execute(postItem);
				if(resOfPostItem.getStatusLine().getStatusCode()==200){
					final String itemResStr = EntityUtils.toString(resOfPostItem.getEntity());
					// The response is processed before the sent messages are removed; removal
					// happens only on status 200.
					processResponse(itemResStr);
					Logger.debugTagged(TAG, "Message Update Success, and Get Result: "+itemResStr);
					MessageManager.getInstance().updateUploadInterval();
					MessageManager.getInstance().removeMessages(finishedMsg);
				}else{
					String errMsg = "Message task fail, status code: "+resOfPostItem.getStatusLine().getStatusCode();
					Logger.warningTagged(TAG, errMsg);
					MessageManager.getInstance().notifyMessageTaskFail(errMsg);
				}
			}
		} catch (IOException e) {
			String errMsg = "Message task exception: "+e.getMessage();
			Logger.errorTagged(TAG, errMsg, e);
			MessageManager.getInstance().notifyMessageTaskFail(errMsg);
		}finally{
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Expects a JSON array of objects. For each object, the last key read becomes the category and
	 * its string value the content. A bad element is logged and skipped, while an unparseable
	 * array is logged once.
	 */
	private static void processResponse(String response) {
		try {
			String category = "";
			String value = null;
			JSONArray array = new JSONArray(response);
			int count = array.length();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject message = array.getJSONObject(i);
					Iterator<?> it = message.keys();
					while (it.hasNext()) {
						category = it.next().toString();
					}
					value = message.getString(category);
					MessageManager.getInstance().onMessageReceived(category, value);
				} catch (Exception e) {
					Logger.warningTagged(TAG, "Get Message Wrong. " + e.getMessage());
				}
			}
		} catch (Exception e) {
			String msg = "process response fail. " + e.getMessage();
			Log.e(TAG, msg);
		}
	}

	private static final String TAG = "MessageUploadTask";
}
