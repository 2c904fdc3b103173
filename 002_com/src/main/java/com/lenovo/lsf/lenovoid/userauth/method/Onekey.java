/*
 * Drives a phone-number sign-in on a background task: it either logs in with a given name and
 * password or, in one-key mode, fetches SMS instructions from the server, sends that SMS and polls
 * the server once a second until it reports an account. Once an account name and password are
 * known, startLoginProcess obtains a ticket, then a service token if a realm is set, and stores
 * account data. Every stage reports to the caller's Handler as a Message whose what is one of the
 * ONEKEY_ codes and whose arg1 is 1 only for the "auto" type. start must run first because it
 * creates the timeout timer the task relies on. stop sets isStop, which ends polling and silences
 * most messages, and it unregisters the send-result receiver.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.PermissionUtil;
import com.lenovo.lsf.lenovoid.util.OneKeyInfo;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;

import java.lang.reflect.Method;

public class Onekey {

    private static final String TAG = "lenovoIDonekey";

    /**
     * Message.what codes delivered to the Handler; callers branch on them, so the values must stay
     * distinct.
     */
    public static final int ONEKEY_SUCCESS = 2000;
    public static final int ONEKEY_FAILED = 2001;
    public static final int ONEKEY_SHOWNOTIFICATION = 2002;
    public static final int ONEKEY_TIMEOUT = 2003;
    public static final int ONEKEY_LOGIN = 2004;
    public static final int ONEKEY_LOGIN_SUCCESS = 2005;
    public static final int ONEKEY_LOGIN_FAILED = 2006;
    public static final int ONEKEY_REG = 2007;
    public static final int ONEKEY_START_GETSTDATA = 2008;

    /**
     * Values for type: only AUTO sets arg1 to 1 on outgoing messages, while AUTO and NATIVE both
     * bump a counter in system settings before a one-key registration.
     */
    public static final String AUTO = "auto";
    public static final String ONEKEY = "onekey";
    public static final String NATIVE = "native";

    private String type;

    /**
     * Set when the background task begins; startLoginProcess subtracts it to report the total
     * duration in whole seconds.
     */
    private long oneKeyTime;

    private Context mContext;
    private Handler mHandler;

    private String mUserName;
    private String mPassword;
    private String mRealmID;
    private String mAppPackageName;
    private String mAppSign;
    /**
     * Reset to null at each one-key registration and set only when the poll reports status 0; when
     * non-null after login, it becomes the payload of ONEKEY_SHOWNOTIFICATION.
     */
    private String oneKeyPsw;

    /**
     * Chooses the branch in doInBackground; assigned by start before the task runs.
     */
    private boolean isOnekey;
    /**
     * Created in start with one interval equal to the whole limit, so its only effect is onFinish
     * setting isTimeout; discarded after a successful ticket.
     */
    private CountDownTimer cdTimer = null;
    /**
     * Volatile because the timer callback and stop() write these flags on other threads while the
     * polling loop reads them.
     */
    private volatile boolean isTimeout = false;
    private volatile boolean isStop = false;
    /**
     * Milliseconds; the constructor converts the seconds it receives.
     */
    private long mTimeLimit;
    /**
     * Non-null only between registSMSReceiver and unRegistSMSReceiver; nulling it on unregister
     * makes repeated unregister calls harmless.
     */
    private SmsReceiver receiver;

    private OnekeyTask task;

    /**
     * Written on the background thread by getOnkeyPre and read by SmsReceiver to resend the same
     * SMS.
     */
    private OneKeyInfo oneKeyInfo;

    private static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";

    /**
     * Runs the whole flow off the main thread; every outcome reaches the caller through
     * sendMessage, and the returned result is always null.
     */
    class OnekeyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            oneKeyTime = System.currentTimeMillis();
            if (isOnekey) {
                getOnkeyPre();
                startOneKeyRegisterProgress();
            } else {
                startLoginProcess(true, false, mUserName, mPassword);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Sent whatever the outcome of doInBackground; AsyncTask skips onPostExecute for a
            // cancelled task, so after stop() this message is never sent.
            sendMessage(ONEKEY_START_GETSTDATA, "");
        }

        /**
         * Blocking server fetch whose duration is tracked in whole seconds by integer division,
         * e.g. 2500 ms is reported as 2.
         */
        private void getOnkeyPre() {
            long begin = System.currentTimeMillis();
            oneKeyInfo = LenovoIdServerApi.getOneKeyRegisterDataNew(
                    mContext.getApplicationContext());
            long time = System.currentTimeMillis() - begin;
            LenovoLog.debugTagged(TAG, "step1#time:" + time);
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "clk_login_onekey_pre_reg_time", "clk_login_onekey_pre_reg_time",
                    (int) (time / 1000L), new ParamMap());
        }

        private void startOneKeyRegisterProgress() {
            oneKeyPsw = null;

            // The counter read through SdkUtils.getSettingsInt is incremented and written under
            // the key from SdkUtils.buildDateTag; a failed write is swallowed so registration
            // still proceeds.
            if (AUTO.equals(type) || NATIVE.equals(type)) {
                int recordTime = SdkUtils.getSettingsInt(mContext);
                recordTime++;
                try {
                    Settings.System.putInt(mContext.getContentResolver(),
                            SdkUtils.buildDateTag(), recordTime);
                } catch (Exception e) {

                }
            }

            try {
                // Started before the server data is checked, so the time limit covers the SMS send
                // and the whole polling loop.
                cdTimer.start();
                LenovoLog.debugTagged(TAG, " startOneKeyRegisterProgress: oneKeyInfo == " + oneKeyInfo);
                if (oneKeyInfo == null) {
                    sendMessage(ONEKEY_LOGIN_FAILED, "error connect server");
                    return;
                }

                // Data is usable only with a non-empty body and at least one number; only the
                // first number is ever used.
                boolean isDataVaild = oneKeyInfo.sendBody != null && oneKeyInfo.numberSendList != null
                        && !oneKeyInfo.sendBody.equals("") && oneKeyInfo.numberSendList.size() > 0;
                if (!isDataVaild) {
                    String errorMsg = oneKeyInfo.errorMessage;
                    LenovoLog.debugTagged(TAG, "One Key Login: get key value from server error!--"
                            + errorMsg);
                    sendMessage(ONEKEY_LOGIN_FAILED, errorMsg);
                    return;
                }
                long beginTag = System.currentTimeMillis();
                // Registered before sending so the sent-status broadcast from the PendingIntent
                // cannot be missed; the broadcaster must hold SEND_SMS for it to be delivered.
                registSMSReceiver();

                // 20 is the app-op code for sending SMS; 0 means allowed
                int permission = PermissionUtil.checkOpPermission(mContext, 20);
                if (permission == 0) {
                    try {
                        String message = oneKeyInfo.sendBody;
                        String number = oneKeyInfo.numberSendList.get(0);
                        // With an empty number or body no SMS goes out, yet polling still runs
                        // until the timer, stop or a server answer ends it.
                        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(message)) {
                            LenovoLog.debugTagged("SMSUtility", "send message");
                            SmsManager.getDefault().sendTextMessage(number, null, message,
                                    PendingIntent.getBroadcast(mContext, 1, new Intent("SMS_SEND_ACTION"), 0), null);
                        } else {
                            LenovoLog.debugTagged("SMSUtility", "number or message is empty");
                        }
                    } catch (Exception e) {
                        LenovoLog.debugTagged(TAG, " startOneKeyRegisterProgress: SMSUtility.sendMessage == "
                                + e.toString());
                    }
                    // Each pass sleeps one second before querying; the loop ends when the timer
                    // sets isTimeout, stop sets isStop, or a break or return below fires.
                    isTimeout = false;
                    while (!isTimeout && !isStop) {
                        Thread.sleep(1000L);
                        String response = LenovoIdServerApi.getOneKeyRegisterResultNew(
                                mContext.getApplicationContext(), oneKeyInfo.queryMessage);
                        // Responses starting with "USS-0" are errors: exactly "USS-0-1" keeps
                        // polling, any other ends the loop with a failure carrying the response
                        // text.
                        if (response.startsWith("USS-0")) {
                            LenovoLog.info(TAG, "getOneKeyRegisterResultNew failed : " + response);
                            if (!"USS-0-1".equals(response)) {
                                sendMessage(ONEKEY_LOGIN_FAILED, response);
                                break;
                            } else {
                                continue;
                            }
                        }

                        // A usable response has at least four colon-separated fields, e.g.
                        // "a:b:0:1" gives name a, password b, status 0 and flag 1; a non-numeric
                        // status throws and lands in the outer catch as "error data".
                        String datas[] = response.split(":");
                        if (datas == null || datas.length < 4) {
                            sendMessage(ONEKEY_LOGIN_FAILED, "error data");
                            break;
                        }
                        int status = Integer.valueOf(datas[2]);
                        // Status -2 ends with failure, -1 and unknown values poll again, 0 records
                        // the password and sends ONEKEY_REG before logging in, while 1 and 2 log
                        // in without recording it, so no notification follows.
                        switch (status) {
                            case -2:
                                long time = System.currentTimeMillis() - beginTag;
                                LenovoLog.debugTagged(TAG, "step2#time#fail:" + time);
                                AnalyticsDataHelper.trackEvent("lenovoid_login",
                                        "clk_login_onekey_sms_time",
                                        "clk_login_onekey_sms_time_fail",
                                        (int) (time / 1000L), new ParamMap());
                                LenovoLog.debugTagged(TAG, "register progress at server failed");
                                sendMessage(ONEKEY_LOGIN_FAILED, "register progress at server failed");
                                return;
                            case -1:
                                LenovoLog.debugTagged(TAG, "retry 1s later");
                                break;
                            case 0:
                                oneKeyPsw = datas[1];
                                time = System.currentTimeMillis() - beginTag;
                                LenovoLog.debugTagged(TAG, "step2#time#success:" + time);
                                AnalyticsDataHelper.trackEvent("lenovoid_login",
                                        "clk_login_onekey_sms_time",
                                        "clk_login_onekey_sms_reg_time_suss",
                                        (int) (time / 1000L), new ParamMap());
                                sendMessage();
                                startLogin(datas);
                                return;
                            case 1:
                            case 2:
                                time = System.currentTimeMillis() - beginTag;
                                LenovoLog.debugTagged(TAG, "step2#time#success:" + time);
                                AnalyticsDataHelper.trackEvent("lenovoid_login",
                                        "clk_login_onekey_sms_time",
                                        "clk_login_onekey_sms_time_suss",
                                        (int) (time / 1000L), new ParamMap());
                                startLogin(datas);
                                return;
                            default:
                                LenovoLog.debugTagged(TAG, "getOneKeyRegisterResult status=" + status);
                                break;
                        }

                    }
                    // Only the timeout path reports ONEKEY_TIMEOUT; a stop exits silently and
                    // error breaks have already reported.
                    if (isTimeout) {
                        LenovoLog.debugTagged(TAG, "getOneKeyRegisterResult time out");
                        sendMessage(ONEKEY_TIMEOUT, "time out");
                    }
                } else {
                    sendMessage(ONEKEY_LOGIN_FAILED, "have no permisson to send msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LenovoLog.debugTagged(TAG, e.toString());
                sendMessage(ONEKEY_LOGIN_FAILED, "error data");
            }
        }
    }

    /**
     * Announces ONEKEY_LOGIN, then logs in as a registration; a fourth field equal to "0"
     * (case-insensitive) clears isOneKey, which makes startLoginProcess save the password as user
     * data.
     */
    private void startLogin(String datas[]) {
        sendMessage(ONEKEY_LOGIN, "start login");
        boolean isOneKey = true;
        String username = datas[0];
        String password = datas[1];
        if (datas[3] != null && datas[3].equalsIgnoreCase("0")) {
            isOneKey = false;
        }
        // Settings.System writes can throw SecurityException when the app lacks WRITE_SETTINGS;
        // the failure is ignored so login continues.
        try {
            Settings.System.putString(mContext.getContentResolver(), LENOVO_PHONE_NUMBER_TAG,
                    username);
        } catch (Exception e) {
        }
        startLoginProcess(isOneKey, true, username, password);
    }

    /**
     * The result data is treated as a ticket and SdkUtils.isUssOrEmpty marks failure, reported as
     * ONEKEY_LOGIN_FAILED on the registration path and ONEKEY_FAILED on plain login.
     */
    private void startLoginProcess(boolean isOneKey, boolean isOnekeyRegister, String mUsername, String mPassword) {
        long begin = System.currentTimeMillis();
        LoginResultInfo info = NormalSingleUserAuthHelper.loginUser(mContext, mUsername,
                mPassword, true, isOnekeyRegister, mRealmID);
        String tgt = info.getResultData();
        if (SdkUtils.isUssOrEmpty(tgt)) {
            if (isOnekeyRegister) {
                sendMessage(ONEKEY_LOGIN_FAILED, tgt);
            } else {
                sendMessage(ONEKEY_FAILED, tgt);
            }
            long time = System.currentTimeMillis() - begin;
            LenovoLog.debugTagged(TAG, "step3#time#fail" + time);
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "clk_login_onekey_gettgt_time",
                    "clk_login_onekey_gettgt_time_fail",
                    (int) (time / 1000L), new ParamMap());
            return;
        }

        // Discarding the timer here means a later onFinish cannot set isTimeout; a failed login
        // returns above and leaves it running.
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
            isTimeout = false;
        }
        long time = System.currentTimeMillis() - begin;
        LenovoLog.debugTagged(TAG, "step3#time#suss:" + time);
        AnalyticsDataHelper.trackEvent("lenovoid_login",
                "clk_login_onekey_gettgt_time",
                "clk_login_onekey_gettgt_time_suss",
                (int) (time / 1000L), new ParamMap());

        time = System.currentTimeMillis() - oneKeyTime;
        LenovoLog.debugTagged(TAG, "step all#suss:" + time);
        AnalyticsDataHelper.trackEvent("lenovoid_login",
                "onekey_suss_time",
                "onekey_suss_time",
                (int) (time / 1000L), new ParamMap());
        // Reports the ticket step before any service-token work; this overload does not check
        // isStop.
        sendMessage(mUsername);
        if (!isOneKey) {
            AccountStore.getInstance();
            AccountStore.saveUserDataInternal(mContext, "LenovoUser", "onkey", mPassword, UserAuthHelper.getAccountByName(mContext, mUsername));
        }
        // With a realm, the token is requested for info.getUsername() and a failure sends
        // ONEKEY_FAILED; both branches send the notification before the final ONEKEY_SUCCESS,
        // which carries a null token when no realm is set.
        if (mRealmID != null) {
            begin = System.currentTimeMillis();
            String st = NormalSingleUserAuthHelper.getStData(mContext, mRealmID,
                    info.getUsername(), null, mAppPackageName, mAppSign);
            LenovoLog.debugTagged(TAG, "[local onekey background] ##st## received");
            if (SdkUtils.isUssOrEmpty(st)) {
                LenovoLog.debugTagged(TAG, "[local onekey background] st USS:" + st);
                sendMessage(ONEKEY_FAILED, st);
            } else {
                if (oneKeyPsw != null) {
                    LenovoLog.debugTagged(TAG, "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
                    sendMessage(ONEKEY_SHOWNOTIFICATION, oneKeyPsw);
                }
                AccountStore.getInstance();
                AccountStore.saveUserDataInternal(mContext, "DataCache", "UserName", mUsername, null);
                LenovoLog.debugTagged(TAG, "[apk onekey background] st finishLogin");
                sendMessage(mUsername, st);
            }
            LenovoLog.debugTagged(TAG, "getStTime == " + (System.currentTimeMillis() - begin));
        } else {
            LenovoLog.info(TAG, "rid = null");
            AccountStore.getInstance();
            AccountStore.saveUserDataInternal(mContext, "DataCache", "UserName", mUsername, null);
            if (oneKeyPsw != null) {
                LenovoLog.debugTagged(TAG, "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
                sendMessage(ONEKEY_SHOWNOTIFICATION, oneKeyPsw);
            }
            sendMessage(mUsername, null);
            LenovoLog.debugTagged(TAG, "getTgtTime == " + (System.currentTimeMillis() - begin));
        }
    }

    /**
     * limitTime is in seconds, e.g. 60 becomes 60000 ms; nothing runs until start is called.
     */
    public Onekey(Context context, Handler handler, String mUserName, String password, long limitTime, String realmID, final String type, String mAppPackageName, String mAppSign) {
        this.type = type;
        mContext = context;
        mHandler = handler;
        this.mUserName = mUserName;
        mPassword = password;
        mRealmID = realmID;
        this.mAppPackageName = mAppPackageName;
        this.mAppSign = mAppSign;
        mTimeLimit = limitTime;
        mTimeLimit *= 1000L;
        LenovoLog.debugTagged(TAG, "[apk onekey background] limitTime:" + limitTime);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Dropped after stop; every overload sets arg1 by the same rule, 1 for AUTO and 0 otherwise.
     */
    private void sendMessage(int what, String obj) {
        if (isStop) {
            return;
        }
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        if (AUTO.equals(type)) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }

    /**
     * Wraps name and token in a Result as the ONEKEY_SUCCESS payload; st is null when no realm was
     * given.
     */
    private void sendMessage(String username, String st) {
        if (isStop) {
            return;
        }
        Result result = new Result();
        result.st = st;
        result.username = username;

        Message message = mHandler.obtainMessage();
        message.what = ONEKEY_SUCCESS;
        message.obj = result;
        if (AUTO.equals(type)) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }

    /**
     * Unlike the two overloads above, this one and the ONEKEY_REG one still reach the Handler
     * after stop.
     */
    private void sendMessage(String username) {
        Message message = mHandler.obtainMessage();
        message.what = ONEKEY_LOGIN_SUCCESS;
        message.obj = username;
        if (AUTO.equals(type)) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }

    private void sendMessage() {
        Message message = mHandler.obtainMessage();
        message.what = ONEKEY_REG;
        if (AUTO.equals(type)) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }

    /**
     * Builds a fresh timer and task on every call because an AsyncTask executes only once;
     * clearing isStop lets a stopped instance run again.
     */
    public void start(boolean isOnekey) {
        cdTimer = new CountDownTimer(mTimeLimit, mTimeLimit) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isTimeout = true;
            }

        };
        isStop = false;
        this.isOnekey = isOnekey;
        task = new OnekeyTask();
        task.execute();
    }

    /**
     * isStop is set and the task cancelled only if a task exists, but the receiver is unregistered
     * either way.
     */
    public void stop() {
        if (task != null) {
            isStop = true;
            task.cancel(true);
            task = null;
            LenovoLog.debugTagged(TAG, "user canceld");
        }
        unRegistSMSReceiver();
    }

    /**
     * Payload of ONEKEY_SUCCESS; st stays null when no realm was given.
     */
    public class Result {
        public String st;
        public String username;
    }

    /**
     * Handles the sent-status broadcast of the first SMS; it resends once on failure and then
     * unregisters itself, so the retry's status is never observed.
     */
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(context != null && intent != null) {
                int retCode = getResultCode();
                LenovoLog.debugTagged(TAG, "send msg to SmsService retCode = " + retCode);
                if ("SMS_SEND_ACTION".equals(intent.getAction())) {
                    // Any result code other than -1 (Activity.RESULT_OK) counts as a failed send.
                    if (retCode != -1) {
                        LenovoLog.debugTagged(TAG, "send msg to SmsService failed(error is !"
                                + retCode + ")");
                        OneKeyInfo info = oneKeyInfo;
                        if (info != null) {
                            String message = info.sendBody;
                            String number = info.numberSendList.get(0);
                            if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(message)) {
                                LenovoLog.debugTagged("SMSUtility", "send message");
                                // Retry through the multi-SIM SMS manager on the second slot
                                try {
                                    // If the class or method is absent on the device, reflection
                                    // throws; the error is logged and polling carries on
                                    // unaffected.
                                    Class<?> clazz = Class.forName("android.telephony.MSimSmsManager");
                                    Object o = clazz.getMethod("getDefault").invoke(clazz);
                                    Method method = clazz.getMethod(
                                            "sendTextMessage", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class);
                                    PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 1, new Intent("SMS_SEND_ACTION"), 0);
                                    method.invoke(o, number, null, message, sentIntent, null, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LenovoLog.debugTagged("SMSUtility", e.toString());
                                }
                            } else {
                                LenovoLog.debugTagged("SMSUtility",
                                        "number or message is empty");
                            }
                        }
                    }
                    unRegistSMSReceiver();
                }
            }

        }
    }

    /**
     * Replaces any earlier receiver reference, so only the newest registration can later be
     * unregistered.
     */
    private void registSMSReceiver(){
        receiver = new SmsReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "SMS_SEND_ACTION");
        mContext.registerReceiver(receiver, intentFilter,
                android.Manifest.permission.SEND_SMS, null);
    }

    private void unRegistSMSReceiver() {
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (Exception e) {

            }
            receiver = null;
        }
    }

}
