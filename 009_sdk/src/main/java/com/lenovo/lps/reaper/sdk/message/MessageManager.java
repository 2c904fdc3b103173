package com.lenovo.lps.reaper.sdk.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.task.TaskDispatcher;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MessageManager {

    private static MessageManager instance=new MessageManager();

	private Context context;
	private OnMsgListener listener;

	private ConcurrentLinkedQueue<Message> messages;

	private static final long[] intervals = {};

	private int intervalIndex = 0;

	private long lastRequestTime;
	
	private SharedPreferences preferences;
	
	private ConcurrentLinkedQueue receivedIds;

    public MessageManager() {
    	receivedIds = new ConcurrentLinkedQueue();
    	messages = new ConcurrentLinkedQueue<Message>();
    }
    
    public static MessageManager getInstance() {
		return instance;
	}
    
    public void init(Context context) {
    	lastRequestTime = SystemClock.elapsedRealtime();
    	intervalIndex = 0;
    	preferences = context.getSharedPreferences("Msg", 0);
		try {
			messages.clear();
			// restore messages
			Map<String,?> msgs = preferences.getAll();
			for (Map.Entry<String, ?> entry : msgs.entrySet()) {
				int id = Integer.valueOf(entry.getKey());
				String[] value = entry.getValue().toString().split("");
				String category = value[0];
				String content = value[1];
				if(category!=null && content!=null){
					messages.add(new Message(id, category, content));
				}
			}
		} catch (Exception e) {
			Logger.warningTagged("MsgManager", e.getMessage());
		}

        this.context = context;
    }
    
    public void removeMessages(List<Message> ms) {
        try {
            for (int i = 0; i < ms.size(); i++) {
                messages.remove(ms.get(i));
                SharedPreferences.Editor editor = preferences.edit();
                String id = String.valueOf(ms.get(i).getId());
                editor.remove(id).commit();
            }
        } catch (Exception e) {
            Logger.warningTagged("MsgManager", e.getMessage());
        }
	}

	
    public void onMessageReceived(String category, String value) {
    	
    	if(category==null || value==null)
    		return;

    	if(!("PushGlobalMessage".equals(category) || "PushAppMessage".equals(category))){
    		return;
    	}
    	
    	intervalIndex = 1;
    	
    	Logger.infoTagged("MsgManager","category: "+category);
    	Logger.infoTagged("MsgManager","value: "+value);
    	
		try {
			String[] _value = value.split("");
			int msgId = Integer.parseInt(_value[0]);
	
			if (receivedIds.contains(msgId)){
				return;
			}
			
			receivedIds.add(msgId);
			
			if ("PushGlobalMessage".equals(category)) {
				
				int id = Integer.parseInt(_value[0]);
				String title = _value[1];
				String content = _value[2];
				String icon = "";
				if (_value.length > 3) {
					icon = _value[3];
				}
					
				String ticker = "";
				if (_value.length > 4) {
					ticker = _value[4];
				}
				MessageNotifier notifier = new MessageNotifier(context, id, title,
							content, icon, ticker);
				notifier.show();
			}
			else{
				if (_value.length > 3) {
					int appId = Integer.parseInt(_value[0]);
					String packageName = _value[1];
					String actionName = _value[2];
					String receiverTimePeriod = _value[3];
					AppMessage msg = null;

					if (_value.length == 5) {
						try {
							long time = Long.parseLong(_value[4]);
							msg = new AppMessage(listener, appId, packageName,
									actionName, receiverTimePeriod,time);
						} catch (Exception e) {
							msg = null;
							Logger.warningTagged("MsgManager","time of message is invalid.");
						}
					}
					
					// We should ensure we will build a valid message for receiver.
					if (msg == null) {
						msg = new AppMessage(listener, appId, packageName,
								actionName, receiverTimePeriod);
					}
					msg.dispatch();
				} 
				else {
					Logger.warningTagged("MsgManager","message is invalid.");
				}
			}
		} catch (Exception e) {
			// Receiver message error will never affect main flow.
			Logger.warningTagged("MsgManager","message parse error. " + e.getMessage());
		}
	}
    
    public void notifyDownloadAllMessages(List<UploadMessage> list, List<DownloadMessage> errorList){
		if(listener instanceof OnMsgListenerExt){
			((OnMsgListenerExt) listener).onDownloadAllMessages(list, errorList);
		}    	
    }
    
    public void notifyMessageTaskFail(String errorMsg){
		if(listener instanceof OnMsgListenerExt){
			((OnMsgListenerExt) listener).onMessageTaskFail(errorMsg);
		}    	
    }
    
    public void notifyDownloadAllMessagesTaskFail(String errorMsg){
		if(listener instanceof OnMsgListenerExt){
			((OnMsgListenerExt) listener).onDownloadAllMessagesTaskFail(errorMsg);
		}    	
    }
    
    public void submitUploadTask(boolean downloadMessage) {
		if (!NetworkState.isNetworkAvailable()) {
			return;
		}
		
		if (!ServerConfigStorage.getInstance().isSdkEnabled()) {
			return;
		}
    	
    	boolean hasListener = listener!=null;
    	boolean downloadDue = downloadMessage && isAURDue();
    	boolean aurSendMessage = hasListener && (SystemClock.elapsedRealtime() >= ServerConfigStorage.getInstance().getMsgNeedElapsed())
    			&& (SystemClock.elapsedRealtime() - lastRequestTime) / 1000 > intervals[intervalIndex];
    	if(hasMessages() || downloadDue || aurSendMessage){
    		TaskDispatcher.getInstance().dispatch(2, 
    				new MessageUploadTask(hasListener));
    	}
    }
    
    public void submitDownloadTask(){
		if (!NetworkState.isNetworkAvailable()) {
			return;
		}
		
		if (!ServerConfigStorage.getInstance().isSdkEnabled()) {
			return;
		}
		
    	if(! (listener instanceof OnMsgListenerExt)){
    		Logger.warningTagged("MsgManager", "not implements interface OnMsgListenerExt");
    		return;
    	}
    	
    	if(isAURDue()){
    		TaskDispatcher.getInstance().dispatch(2, 
    				new AllMessagesDownloadTask());
    	}
    }
    
	public void addMessage(String category, String content){
		Message msg = new Message(category, content);
		messages.add(msg);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			String key = String.valueOf(msg.getId());
			String value = msg.getCategory()+ ""
					+ msg.getValue();
			editor.putString(key,value).commit();
		} catch (Exception e) {
			Logger.errorTagged("MsgManager", e.getMessage(), e);
		}

		intervalIndex = 1;
	}
	
	public ConcurrentLinkedQueue<Message> getMessages(){
		return messages;
	}
	
	public void setListener(OnMsgListener listener) {
		this.listener = listener;
	}
	
	public void updateUploadInterval(){
		lastRequestTime = SystemClock.elapsedRealtime();
		intervalIndex++;
		if (intervalIndex >= intervals.length) {
			intervalIndex = intervals.length - 1;
		}
	}
	
	private boolean isAURDue(){
		long diff = SystemClock.elapsedRealtime() - lastRequestTime;
		return (diff / 1000) > intervals[0];
	}
	
	public boolean hasMessages(){
		return !messages.isEmpty();
	}
}
