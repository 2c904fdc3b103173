/*
 * A single shared client that, when a system info file reports "cloud", loads a cid record and
 * registers over HTTP to get a message server address and sign, then opens a WebSocket to that
 * server. Each outgoing message gets a unique mid and is sent over the socket. It is rescheduled
 * every 2 seconds on a single-thread scheduler until an ack with the same mid arrives or three
 * attempts have passed, and then the SendListener gets the result. Incoming type 1 messages go to
 * the MessageHandler. The connected and msgServInfo state decides whether a send goes out or first
 * triggers a reconnect or registration. The socket callbacks, the HTTP callback and the scheduler
 * thread all use the same fields and maps.
 */
package com.veltefen.messagesdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.veltefen.messagesdk.entity.Action;
import com.veltefen.messagesdk.entity.CidInfo;
import com.veltefen.messagesdk.entity.ClientInfo;
import com.veltefen.messagesdk.entity.DeviceInfo;
import com.veltefen.messagesdk.entity.FutureCount;
import com.veltefen.messagesdk.entity.Message;
import com.veltefen.messagesdk.entity.MessageInfo;
import com.veltefen.messagesdk.entity.MsgServInfo;
import com.veltefen.messagesdk.entity.PayStrInfo;
import com.veltefen.messagesdk.entity.RegistRequest;
import com.veltefen.messagesdk.entity.RegistRequestData;
import com.veltefen.messagesdk.entity.RegistResult;
import com.veltefen.messagesdk.socket.OnWebSocketListener;
import com.veltefen.messagesdk.socket.WebSocketClient;
import com.veltefen.messagesdk.utils.FileAccess;
import com.veltefen.messagesdk.utils.HttpCall;
import com.veltefen.messagesdk.utils.HttpUtils;
import com.veltefen.messagesdk.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class MessageSDK {

	private static final String TAG = MessageSDK.class.getName();
	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static MessageSDK messageSdk;
	private Gson mGson = new Gson();
	private PayStrInfo payInfo;
	private CidInfo cidInfo;
	private MsgServInfo msgServInfo;
	// key:messageId
	private ConcurrentHashMap<String, SendListener> sendListenerList = new ConcurrentHashMap<String, SendListener>();
	// key:messageId
	private ConcurrentHashMap<String, FutureCount> messageFutureMap = new ConcurrentHashMap<String, FutureCount>();
	/**
	 * Runs resends and pings one after another on one thread.
	 */
	private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
	private Future futureSendPing;
	/**
	 * Set by the socket callbacks; sendMessage checks it to choose between sending and
	 * reconnecting.
	 */
	private boolean connected;
	private String cpid, uid, pkgName, sign;
	/**
	 * Set when setUserID closes a live socket, so that onDisConnect reconnects once with the new
	 * uid.
	 */
	private boolean setUid; // whether set Uid
	private boolean isRunningCloud = false;
	/**
	 * Counts registration responses, shared across calls. For example, a first failure makes it 1
	 * and issues one retry; a second failure makes it 2 and stops.
	 */
	private int registerAttempts; // 注册尝试次数
	/**
	 * Stops overlapping requestRegister calls from sendMessage and socketConnect from starting a
	 * second HTTP request.
	 */
	private boolean isRegister = false; // 注册中
	private final AtomicLong lastMidTime = new AtomicLong();
	private OnWebSocketListener onWebSocketListener = new OnWebSocketListener() {

		@Override
		public void onConnect() {
			connected = true;
			// Pings start only after a connect and stop in onDisConnect.
			shcheduleSendPing();
		}

		@Override
		public void onMessage(String payload) {
			try {
				Message message = mGson.fromJson(payload, Message.class);
				// An ack frame carries the mid of the message it confirms; it completes that send
				// and is not passed to the handler.
				if (message.getAck() == 1) {
					removeSendMessage(true, message);
					return;
				} else if (message.getType() == 1) {
					MessageInfo messageInfo = new MessageInfo(message.getMid(), message.getPayload());
					if (messageHandler != null) {
						messageHandler.onReceiveMessage(messageInfo);
					}
				}

			} catch (Exception e) {
				// Payloads that fail to parse are logged and dropped.
				LogUtil.e(TAG, e.toString());
			}
		}

		@Override
		public void onError() {
			// Pings keep running after an error until onDisConnect cancels them.
			connected = false;
		}

		@Override
		public void onDisConnect() {
			connected = false;
			cancelFutureSendPing();
			// Reconnects with the uid set by setUserID; clearing the flag means later disconnects
			// do not reconnect on their own.
			if (setUid) {
				socketConnect();
				setUid = false;
			}
		}

	};
	private WebSocketClient webSocketClient = new WebSocketClient(onWebSocketListener);
	protected MessageHandler messageHandler;

	/**
	 * @param pkgName
	 * @param cpid
	 * @param key Deprecated
	 * @return MessageSDK
	 */
	@Deprecated
	public static synchronized MessageSDK init(String pkgName, String key, String cpid) {
		// The key argument is ignored.
		return getInstance(pkgName, cpid);
	}
	
	/**
	 * @param pkgName
	 * @param cpid
	 * @return MessageSDK
	 */
	public static synchronized MessageSDK init(String pkgName, String cpid) {
		return getInstance(pkgName, cpid);
	}
	
	/**
	 * @param 返回是否在云端运行
	 * @return isRunningCloud
	 */
	public boolean isRunningCloud() {
		return isRunningCloud;
	}

	/**
	 * @param 设置消息回调，处理接收消息
	 */
	public void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * @param pkgName
	 * @param cpid
	 * @param key Deprecated
	 * @return MessageSDK
	 */
	@Deprecated
	public static synchronized MessageSDK getInstance(String pkgName, String key, String cpid) {
		return getInstance(pkgName, cpid);
	}
	
	/**
	 * @param pkgName
	 * @param cpid
	 * @return MessageSDK
	 */
	public static synchronized MessageSDK getInstance(String pkgName, String cpid) {
		if (messageSdk == null) {
			messageSdk = new MessageSDK(pkgName, cpid);
		}
		return messageSdk;
	}

	/**
	 * @param 是否测试
	 */
	public void setDebug(boolean isDebug) {
		// Sets a global logging flag, so it affects all LogUtil callers.
		LogUtil.TEST = isDebug;
	}

	private MessageSDK(String pkgName, String cpid) {
		super();
		initSDK(pkgName, cpid);
	}

	private void initSDK(String pkgName, String cpid) {
		uid = "";
		this.pkgName = pkgName;
		this.cpid = cpid;
		this.isRunningCloud = false;
		String sysinfo = FileAccess.getSystemInfo();
		// Outside the cloud the cid, pay and server fields stay null, and sendMessage returns
		// null.
		if (!"cloud".equals(sysinfo)) {
			Log.w(TAG, "isRunningCloud = false");
			return;
		} else {
			this.isRunningCloud = true;
		}
		this.cidInfo = FileAccess.getCidInfo(pkgName);
		if (cidInfo == null) {
			LogUtil.e(TAG, "cidInfo can not be null, make sure get cidInfo correctly!");
			return;
		}

		mGson = new Gson();
		// Pay info is looked up by the cid, so it needs cidInfo first.
		payInfo = FileAccess.getOtherInfo(cidInfo.getCid());
		// Registration starts inside the constructor, so the first getInstance call starts network
		// work.
		requestRegister();
	}

	/**
	 * @param 设置用户ID
	 * @Deprecated
	 */
	@Deprecated
	public void setUserID(final String userId) {
		this.uid = userId;
		// When connected, the reconnect is left to onDisConnect; when not, socketConnect registers
		// first if there is no server info yet.
		if (connected) {
			disConnect();
			setUid = true;
		} else {
			socketConnect();
		}
	}

	/**
	 * @return payInfo.getPayStr()
	 */
	public String getPayStr() {
		// Null when not in the cloud or the pay info did not load.
		return payInfo != null ? payInfo.getPayStr() : null;
	}

	/**
	 * @return configInfo
	 */
	public String getConfigInfo() {
		String configInfo = FileAccess.getConfigInfo(pkgName);
		return configInfo;
	}

	/**
	 * @return clientType
	 */
	public int getClientType() {
		// -1 means no pay info.
		return payInfo != null ? payInfo.getClientType() : -1;
	}

	private void requestRegister() {
		// Returns at once while a request is in flight, so callers during registration get no new
		// request.
		if (isRegister) {
			LogUtil.e(TAG, "isRegistering------");
		} else {
			if (cidInfo == null) {
				// Loads the cid record again in case it was missing at init.
				cidInfo = FileAccess.getCidInfo(pkgName);
			}
			if (cidInfo == null) {
				LogUtil.e(TAG, "cidInfo can not be null, make sure get cidInfo correctly!");
				return;
			}

			if (cpid == null) {
				LogUtil.e(TAG, "accessKeyId can not be null,please init MessageSdk with accessKeyId!");
				return;
			}

			isRegister = true;
			HttpCall httpCall = new HttpCall();
			httpCall.maxRetryCount = 2;
			httpCall.setMethodType(2);
			httpCall.setUrl(Constants.SAASAUTH_URL);
			new HttpUtils() {
				@Override
				public String getRequestData() {
					RegistRequest request = new RegistRequest();
					RegistRequestData data = new RegistRequestData();
					data.setCpid(cpid);
					data.setCid(cidInfo.getCid());
					data.setServiceId(cidInfo.getServiceId());
					data.setUid(uid);
					data.setPackageName(pkgName);
					data.setMtoken(cidInfo.getMtoken());
					Action action = new Action();
					action.setActId(106);
					request.setAction(action);
					request.setDeviceInfo(new DeviceInfo());
					request.setClientInfo(new ClientInfo());
					request.setData(data);
					String httpJson = mGson.toJson(request);
					return httpJson;
				}

				@Override
				public void onResponse(int reasonCode, String response) {
					super.onResponse(reasonCode, response);
					// Cleared before any retry so the recursive requestRegister call is not
					// blocked by the guard.
					isRegister = false;
					// A non-200 code or an empty body counts as a failed attempt.
					if (reasonCode != 200 || TextUtils.isEmpty(response)) {
						LogUtil.e(TAG, "requestRegister-onError:code =" + reasonCode + ";response = " + response);
						registerAttempts++;
						if (registerAttempts < 2) {
							requestRegister();
						}
						return;
					} else {
						RegistResult registResult = null;
						try {
							registResult = mGson.fromJson(response, RegistResult.class);
						} catch (Exception e) {
							LogUtil.w(TAG, e.toString());
						}
						// Counted for every non-empty 200 response, successful ones too.
						registerAttempts++;
						if (registResult == null || registResult.getCode() != 0) {
							if (registerAttempts < 2) {
								requestRegister();
							}
						} else {
							// Once msgServInfo is set, later socketConnect calls connect directly
							// without registering again.
							msgServInfo = registResult.getData().getMsgServInfo();
							sign = registResult.getData().getSign();
							socketConnect();
						}
					}
				}

			}.execute(httpCall);
		}
	}

	private void socketConnect() {
		// With no server info it registers instead; a successful registration response then calls
		// socketConnect.
		if (msgServInfo == null) {
			requestRegister();
		} else {
			if (cidInfo == null) {
				LogUtil.e(TAG, "cidInfo can not be null, make sure get cidInfo correctly!");
				return;
			}
			String did = cidInfo.getServiceId();
			// The cid gets the "m_" prefix, the same form sendMessage uses in the from field.
			String tail = String.format("uid=%s&cid=%s%s&did=%s&appId=%s&packageName=%s&sign=%s", uid, "m_", cidInfo.getCid(), did, cpid, pkgName, sign);
			String path = String.format("ws://%s:%s/websocket?%s", msgServInfo.getServerIp(), msgServInfo.getServerPort(), tail);
			try {
				LogUtil.w(TAG, "socket connect URL: " + path);
				// The connection result comes back through onWebSocketListener, not through this
				// call.
				webSocketClient.connect(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void disConnect() {
		if (webSocketClient != null) {
			webSocketClient.disconnect();
		}
	}

	/**
	 * @param payload message
	 * @param listener callback
	 * @return MessageInfo
	 */
	public MessageInfo sendMessage(final String payload, SendListener listener) {
		// Returns null, without sending anything, when not in the cloud or without a cid record.
		if (!this.isRunningCloud) {
			LogUtil.e(TAG, "isRunningCloud is false");
			return null;
		}
		if (cidInfo == null) {
			LogUtil.e(TAG, "cidInfo can not be null, make sure get cidInfo correctly!");
			return null;
		}
		final Message message = new Message();
		// The same mid keys the message, the returned MessageInfo, the resend map and the listener
		// map.
		String mid = nextMid();
		message.setMid(mid);
		message.setPayload(payload);
		message.setFrom("m_" + cidInfo.getCid());
		message.setTo(cidInfo.getCid());
		message.setType(1); // 默认1
		message.setUid(uid);
		message.setAck(0); // 默认0

		final MessageInfo result = new MessageInfo(mid, payload);
		sendMessage(message);
		// The listener is stored only while fewer than 100 messages are pending, and only after
		// the first attempt has run.
		if (messageFutureMap.size() < 100 && listener != null) {
			sendListenerList.put(message.getMid(), listener);
		}
		return result;
	}

	private void sendMessage(Message message) {
		// When not registered or not connected, an attempt only starts registration or a
		// reconnect, but it still counts and still schedules a resend.
		if (msgServInfo == null) {
			LogUtil.e(TAG, "try to register again...");
			requestRegister();
		} else if (!connected) {
			LogUtil.e(TAG, "try to connect socket again...");
			socketConnect();
		} else {
			try {
				String json = mGson.toJson(message);
				webSocketClient.sendMessage(json);
				LogUtil.w(TAG, "socket send message-" + json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The first call creates a count of 1, and the resend after 2 s raises it to 2. The call
		// after that sends a third time, finds 2, and reports failure.
		FutureCount futureCout = messageFutureMap.get(message.getMid());
		if (futureCout != null) {
			if (futureCout.getCount() >= 2) { // 总共发送3次消息
				removeSendMessage(false, message);
				return;
			} else {
				futureCout.setCount(futureCout.getCount() + 1);
			}
		} else {
			futureCout = new FutureCount();
			futureCout.setCount(1);
		}
		// A new message gets resends only while fewer than 100 are tracked; one already tracked is
		// always rescheduled.
		if (messageFutureMap.size() < 100 || messageFutureMap.containsKey(message.getMid())) {
			futureCout.setFuture(resendMessage(message));
			messageFutureMap.put(message.getMid(), futureCout);
		}
	}

	private String nextMid() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastMidTime.get();
			// Keeps mids strictly increasing within one millisecond: last 1000 and now 1000 gives
			// 1001. The CAS loop retries if another thread moved the value first.
			long next = Math.max(now, last + 1);
			if (lastMidTime.compareAndSet(last, next)) {
				return "M" + next;
			}
		}
	}

	/**
	 * 2s后重新发送消息
	 * 
	 * @param message
	 * @return Future
	 */
	private Future resendMessage(final Message message) {
		// A one-shot task per attempt; sendMessage schedules the next one.
		return executorService.schedule(new Runnable() {

			@Override
			public void run() {
				sendMessage(message);
			}
		}, 2, TimeUnit.SECONDS);
	}

	private void removeSendMessage(boolean isSuccess, Message message) {
		LogUtil.w(TAG, "sendMessageResult-" + isSuccess + "-" + message.getMid() + "-" + message.getPayload());
		// Cancels the pending resend; the map entry is removed only when a future exists.
		if (messageFutureMap.containsKey(message.getMid())) {
			FutureCount futureCout = messageFutureMap.get(message.getMid());
			if (futureCout != null) {
				Future future = futureCout.getFuture();
				if (future != null) {
					future.cancel(true);
					messageFutureMap.remove(message.getMid());
				}
			}
		}
		// The listener is told once and then removed, so a later ack for the same mid finds none.
		if (sendListenerList.containsKey(message.getMid())) {
			sendListenerList.get(message.getMid()).sendResult(isSuccess, message.getMid());
			sendListenerList.remove(message.getMid());
		}
	}

	/**
	 * 20s发送一次ping
	 */
	private void shcheduleSendPing() {
		// Cancels any earlier ping task so that repeated connects do not stack pings.
		cancelFutureSendPing();
		// The first ping goes 20 s after connect, then one every 20 s.
		futureSendPing = executorService.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				webSocketClient.sendPing();
			}
		}, 20, 20, TimeUnit.SECONDS);
	}

	private void cancelFutureSendPing() {
		if (futureSendPing != null) {
			futureSendPing.cancel(true);
		}
	}

}
