package com.lenovo.lps.reaper.sdk.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.task.MessageUploadTask;
import com.lenovo.lps.reaper.sdk.task.TaskDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 管理从服务器收到的信息
 */
public final class MsgManager {
    private static MsgManager instance = new MsgManager();
    /** 记录处理过的 message id */
    private ConcurrentLinkedQueue handledIds = new ConcurrentLinkedQueue();
    /** 等待发往服务器的信息 */
    private ConcurrentLinkedQueue pendingMessages = new ConcurrentLinkedQueue();
    private Context context;
    private OnMsgListener msgListener;
    /** 上次有效重试的时间 */
    private long lastActivityTime;
    /** 当前重试间隔的下标 */
    private int retryIndex = 0;
    /** 持久化存储 */
    private SharedPreferences prefs;

    public static MsgManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     * @param ctx context
     */
    public final void init(Context ctx) {
        lastActivityTime = SystemClock.elapsedRealtime();
        retryIndex = 0;
        prefs = ctx.getSharedPreferences("Msg", Context.MODE_PRIVATE);

        // 从存储中读取消息队列
        try {
            pendingMessages.clear();
            Map<String, ?> keys = prefs.getAll();
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                int code = Integer.valueOf(entry.getKey());
                String[] value = entry.getValue().toString().split("\u0001");
                String url = value[0];
                String body = value[1];
                if (url != null && body != null) {
                    pendingMessages.add(new Message(code, url, body));
                }
            }
        } catch (Exception e) {
            Logger2.d("MsgManager", e.getMessage());
        }
        context = ctx;
    }

    /**
     * 删除消息
     * @param ids 待删除的消息列表
     */
    public final void removeMessages(List ids) {
        try {
            for (int i = 0; i < ids.size(); i++) {
                pendingMessages.remove(ids.get(i));
                prefs.edit().remove(String.valueOf(((Message) ids.get(i)).getId())).commit();
            }
        } catch (Exception e) {
            Logger2.d("MsgManager", e.getMessage());
        }
    }

    /**
     * 当收到推送时处理推送。
     * @param type 推送类型，PushGlobalMessage 或者 PushAppMessage
     * @param message 推送内容
     */
    public final void onMessageReceived(String type, String message) {
        if (type == null || message == null ||
            (!"PushGlobalMessage".equals(type) &&
             !"PushAppMessage".equals(type))) {
            return;
        }

        retryIndex = 1;
        try {
            // 防止重复接收消息，如果消息ID已经处理过，就忽略它
            if (handledIds.contains(Integer.parseInt(message.split("\u0001")[0])))
                return;

            handledIds.add(Integer.parseInt(message.split("\u0001")[0]));

            if (!"PushGlobalMessage".equals(type)) {
                new AppMessage(msgListener, Integer.parseInt(message.split("\u0001")[0]),
                        message.split("\u0001")[1], message.split("\u0001")[2],
                        message.split("\u0001")[3]).dispatch();
                return;
            }

            String link = "";
            if (message.split("\u0001").length > 3) {
                link = message.split("\u0001")[3];
            }
            String options = "";
            if (message.split("\u0001").length > 4) {
                options = message.split("\u0001")[4];
            }
            new MessageNotifier(context, Integer.parseInt(message.split("\u0001")[0]),
                    message.split("\u0001")[1], message.split("\u0001")[2], link,
                    options).show();
        } catch (Exception e) {
            Logger2.d("MsgManager", "message parse error. " + e.getMessage());
        }
    }

    /**
     * 如果满足条件发送消息至服务器：
     *      1.检验网络。
     *      2.检验消息上报配置开关。
     *      3.有等待上报的消息时直接上报。
     *      4.否则要求已到服务器配置的时间、距上次重试已超过当前重试间隔，并且已设置监听器。
     */
    public final void trySendReport() {
        if (!NetworkState.isNetworkAvailable()) {
            return;
        }
        if (!ServerConfigStorage.getInstance().isMsgEnabled()) {
            return;
        }
        boolean isReceived = (msgListener != null);

        if (!hasPendingMessages()) {
            if (SystemClock.elapsedRealtime() < ServerConfigStorage.getInstance().getMsgNeedElapsed())
                return;

            long interval = (SystemClock.elapsedRealtime() - lastActivityTime) / 1000L;
            if (interval <= MessageManager.intervals[retryIndex] || !isReceived)
                return;
        }
        TaskDispatcher.getInstance().dispatch(2, new MessageUploadTask(ConfigManager.getInstance(), isReceived));
    }

    /**
     * 保存消息并持久化
     */
    public final void saveMessage(String url, String data) {
        Message request = new Message(url, data);
        pendingMessages.add(request);
        persistentMessage(request);
        retryIndex = 1;
    }

    /**
     * 持久化消息
     */
    private void persistentMessage(Message request) {
        try {
            prefs.edit().putString(String.valueOf(request.getId()),
                    request.getCategory() + "\u0001" + request.getValue()).commit();
        } catch (Exception e) {
            Logger2.logException("MsgManager", e.getMessage(), e);
        }
    }

    public final ConcurrentLinkedQueue getPendingMessages() {
        return pendingMessages;
    }

    public final void setMsgListener(OnMsgListener listener) {
        msgListener = listener;
    }

    public final void increaseRetry() {
        lastActivityTime = SystemClock.elapsedRealtime();
        if (++retryIndex >= MessageManager.intervals.length) {
            retryIndex = MessageManager.intervals.length - 1;
        }
    }

    public final boolean hasPendingMessages() {
        return !pendingMessages.isEmpty();
    }
}
