/*
 * Holds one received message together with the listener it is meant for. dispatch logs the fields
 * and then delivers them to that listener in a single call.
 */
package com.lenovo.lps.reaper.sdk.message;

import com.lenovo.lps.reaper.sdk.util.Logger;

/*
 * Holds a received message and hands it to the listener.
 */

final class AppMessage {

    private int msgId;

    private String msgHead;

    private String msgBody;

    private String msgType;

    private long msgTime;

    private OnMsgListener listener;

    /**
     * With this constructor msgTime stays 0, and 0 is what an OnMsgListenerV3 then receives as the
     * time.
     */
    public AppMessage(OnMsgListener listener, int msgId, String msgHead, String msgBody, String msgType) {
        this.msgId = msgId;
        this.msgHead = msgHead;
        this.msgBody = msgBody;
        this.msgType = msgType;
        this.listener = listener;
    }

    public AppMessage(OnMsgListener listener, int msgId, String msgHead, String msgBody, String msgType, long msgTime) {
        this.msgId = msgId;
        this.msgHead = msgHead;
        this.msgBody = msgBody;
        this.msgType = msgType;
        this.msgTime = msgTime;
        this.listener = listener;
    }

    public final void dispatch() {
        // These lines go through Logger.infoTagged, so they appear only when verbose logging is
        // on.
        Logger.infoTagged("DownloadAppMsg", "msgId: " + msgId);
        Logger.infoTagged("DownloadAppMsg", "msgHead: " + msgHead);
        Logger.infoTagged("DownloadAppMsg", "msgBody: " + msgBody);
        Logger.infoTagged("DownloadAppMsg", "msgType: " + msgType);
        if (listener != null) {
            // A V3 listener gets the four-argument onReceive with the time, and any other listener
            // gets the three-argument form. With a null listener the message is only logged.
            if (listener instanceof OnMsgListenerV3) {
                ((OnMsgListenerV3) listener).onReceive(msgType, msgHead, msgBody, msgTime);
            } else {
                listener.onReceive(msgType, msgHead, msgBody);
            }
        }
    }

}
