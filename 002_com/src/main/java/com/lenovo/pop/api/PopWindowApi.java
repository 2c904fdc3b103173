/*
 * Lets a host app set up ad popups, show a login popup and a quit popup, and open web links, all
 * through static calls. The init methods start analytics and ask the shared ad manager to fetch
 * ads. The popup methods read the cached ad list, check an ad's time window (and, for the login
 * popup, a daily show cap). They then launch an Activity or report failure through an
 * OnAuthenListener. The static message SDK instance is set by initForGameSDK and decides whether
 * startWebUrl sends a message or fires a VIEW intent, so that route exists only after that init
 * has run and returned a non-null instance.
 */
package com.lenovo.pop.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.veltefen.messagesdk.MessageHandler;
import com.veltefen.messagesdk.MessageSDK;
import com.veltefen.messagesdk.SendListener;
import com.veltefen.messagesdk.entity.MessageInfo;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.biz.ImageLoadBiz;
import com.lenovo.lsf.lenovoid.ui.AdvertisementActivity;
import com.lenovo.pop.advert.AdvertiseList;
import com.lenovo.pop.advert.AdvertiseManager;
import com.lenovo.pop.advert.AdvertiseFetchThread;
import com.lenovo.pop.advert.AdvertiseCache;
import com.lenovo.pop.advert.DigestUtil;
import com.lenovo.pop.advert.AdInfo;
import com.lenovo.pop.advert.AdvertiseApi;
import com.lenovo.pop.analytics.Analytics;
import com.lenovo.pop.session.UserSession;
import com.lenovo.pop.ui.FlexibleActivity;
import com.lenovo.pop.ui.QuiteActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PopWindowApi {

    private static final String TAG = "PopWindowApi";
    /**
     * Shared by initForGameSDK, which replaces it on every call, and startWebUrl, which reads it.
     * It stays null until init succeeds, and a null value makes startWebUrl take the plain intent
     * route.
     */
    private static MessageSDK mMessageSDKInstance = null;

    /**
     * 单机初始化
     *
     * @param context
     */
    public static void initForSingle(Context context, OnAuthenListener listener) {
        Analytics.init(context);
        Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_init_single");

        // Stale cached images are deleted before the new fetch: "6.png" plus "7_0.png" through
        // "7_9.png". The loop covers exactly ten indexes, 0 to 9, so any file with a higher index
        // is not touched.
        rmOldFile(context, "6");
        for (int i = 0; i < 10; i++) {
            rmOldFile(context, "7_" + i);
        }
        // Requests the ad id string "6-7" with type "2" for this app id; the caller's listener is
        // handed straight to the manager and gets its result from there.
        AdvertiseManager.getInstance().fetchAdvertise(context, AppUtils.getAppId(context), "6-7", "2", listener);

    }

    /**
     * 移除过时文件
     *
     * @param filename
     */
    public static void rmOldFile(Context context, String filename) {

        // Builds the path from the external storage root, then the package name, then the file
        // name plus ".png". For example, package p.q and name "7_3" give <root>/p.q/7_3.png.
        String filet = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName()
                + File.separator + filename + ".png";
        File outFile = new File(filet);
        // A missing file is skipped, and a directory with that name is left in place. Only a
        // regular file reaches delete.
        if (!outFile.exists() || outFile.isDirectory()) {
            return;
        } else {
            outFile.delete();
        }
    }

    public static void initForGameSDK(Context context, OnAuthenListener listener) {
        Analytics.init(context);
        Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_init");
        LenovoLog.debugTagged(TAG, "initForGameSDK==");

        // This block only writes device, network and app details to the debug log; no state is
        // changed by it.
        LenovoLog.debugTagged(TAG, "========================= deivceinfo ========================");
        LenovoLog.debugTagged(TAG, "=getDeviceModelUTF:" + DeviceInfo2.getDeviceModelUTF(context));
        LenovoLog.debugTagged(TAG, "=getSnAddr:" + DeviceInfo2.getSnAddr());
        LenovoLog.debugTagged(TAG, "=getMacAddr:" + DeviceInfo2.getMacAddr(context));
        LenovoLog.debugTagged(TAG, "=getDeviceidType:" + DeviceInfo2.getDeviceidType(context));
        LenovoLog.debugTagged(TAG, "=getDeviceId:" + DeviceInfo2.getDeviceId(context));
        LenovoLog.debugTagged(TAG, "=getSimOperator:" + DeviceInfo2.getSimOperator(context));
        LenovoLog.debugTagged(TAG, "=getSimOperatorName:" + DeviceInfo2.getSimOperatorName(context));
        LenovoLog.debugTagged(TAG, "=getNetworkType:" + DeviceInfo2.getNetworkType(context));
        LenovoLog.debugTagged(TAG, "=getDeviceVendor:" + DeviceInfo2.getDeviceVendor());
        LenovoLog.debugTagged(TAG, "=getDeviceBrandUTF:" + DeviceInfo2.getDeviceBrandUTF());
        LenovoLog.debugTagged(TAG, "=getDeviceModelUTF:" + DeviceInfo2.getDeviceModelUTFNoContext());
        LenovoLog.debugTagged(TAG, "=getOsName:" + DeviceInfo2.getOsName());
        LenovoLog.debugTagged(TAG, "=getAndroidId:" + DeviceInfo2.getAndroidId(context));
        LenovoLog.debugTagged(TAG, "=getOsVersion:" + DeviceInfo2.getOsVersion());
        LenovoLog.debugTagged(TAG, "=getSource:" + DeviceInfo2.getSource(context));
        LenovoLog.debugTagged(TAG, "=getLanguage:" + DeviceInfo2.getLanguage(context));
        LenovoLog.debugTagged(TAG, "=getDeviceCategory:" + DeviceInfo2.getDeviceCategory());
        LenovoLog.debugTagged(TAG, "=getDeviceFamily:" + DeviceInfo2.getDeviceFamily());
        LenovoLog.debugTagged(TAG, "=getAppVersion:" + DeviceInfo2.getAppVersion(context));
        LenovoLog.debugTagged(TAG, "=getImeiAddr:" + DeviceInfo2.getDeviceModelUTF(context));
        LenovoLog.debugTagged(TAG, "=getDevice:" + DeviceInfo2.getDevice());
        LenovoLog.debugTagged(TAG, "=getUserAgent:" + DeviceInfo2.getUserAgent());
        LenovoLog.debugTagged(TAG, "=getNewSource:" + DeviceInfo2.getNewSource(context));

        LenovoLog.debugTagged(TAG, "=getPackageResourcePath:" + context.getPackageResourcePath());
        LenovoLog.debugTagged(TAG, "=getPackageCodePath:" + context.getPackageCodePath());
        LenovoLog.debugTagged(TAG, "=getFilesDir:" + context.getFilesDir());
        LenovoLog.debugTagged(TAG, "=getExternalCacheDir:" + context.getExternalCacheDir());
        LenovoLog.debugTagged(TAG, "=getCacheDir:" + context.getCacheDir());
        // getFileStreamPath only resolves a path in the app's private files directory. The exists
        // check is a diagnostic log and creates nothing.
        LenovoLog.debugTagged(TAG, "=getFileStreamPath:" + context.getFileStreamPath("AdvertiseList_123"));
        LenovoLog.debugTagged(TAG, "=getFileStreamPath exist:" + (context.getFileStreamPath("AdvertiseList_123").exists()?"true":"false"));

        LenovoLog.debugTagged(TAG, "MessageSDK.getInstance! getPackageName:" + context.getPackageName());
        // The instance is looked up by package name and app key and stored in the static field,
        // replacing whatever an earlier call left there.
        mMessageSDKInstance = MessageSDK.getInstance(context.getPackageName(), "YOUR_MESSAGE_SDK_APP_KEY");
        // On a null instance the error is logged and the field stays null, so later startWebUrl
        // calls fall back to the VIEW intent.
        if (null != mMessageSDKInstance) {
            LenovoLog.debugTagged(TAG, "mMessageSDKInstance is ok!");
            /**
             * 设置消息回调
             */
            mMessageSDKInstance.setMessageHandler(new MessageHandler() {

                @Override
                public final void onReceiveMessage(MessageInfo info) {
                    // Incoming messages are only logged as id;payload; nothing else in this class
                    // reacts to them.
                    LenovoLog.debugTagged("MessageSDK", info.getMid() + ";" + info.getPayload());
                }
            });

            // Debug mode is switched on for every successful init, not only in debug builds.
            mMessageSDKInstance.setDebug(true);

        } else {
            LenovoLog.error(TAG, "error!MessageSDK mMessageSDKInstance is null!");
        }
        LenovoLog.info("cloudDoLogin", "initForGameSDK end");
    }

    public static void startWebUrl(Context context, String url) {

        LenovoLog.debugTagged(TAG, "MessageSDK: startWebUrl!");
        // A null context, null url or empty url returns silently; the caller gets no signal that
        // nothing was opened.
        if (null == context || null == url || url.length() <= 0) {
            return;
        }
        LenovoLog.debugTagged(TAG, "MessageSDK: url :" + url);

        // The message route is used only when init produced an instance and that instance reports
        // it is running in the cloud. In every other case the else branch opens the link locally.
        if (null != mMessageSDKInstance && mMessageSDKInstance.isRunningCloud()) {
            LenovoLog.info("MessageSDK", "isRunningCloud!");
            // msg starts empty. If building the JSON throws, the empty string is what reaches
            // sendMessage.
            String msg = "";
            try {
                JSONObject postData = new JSONObject();
                postData.put("browsertype", "chrome");
                postData.put("url", url);
                msg = postData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                LenovoLog.error("MessageSDK", "JSONException!");
            }

            LenovoLog.info("MessageSDK", "sendMessage msg:" + msg);

            // The send result is only logged. startWebUrl has already returned to its caller and
            // gives no feedback either way.
            mMessageSDKInstance.sendMessage(msg, new SendListener() {

                @Override
                public final void sendResult(final boolean success, final String mid) {
                    if (success) {
                        LenovoLog.info("MessageSDK", "sendMessage ok! id:" + mid);
                    } else {
                        LenovoLog.error("MessageSDK", "sendMessage file! id:" + mid);
                    }
                }
            });
        } else {
        	LenovoLog.debugTagged(TAG, "MessageSDK: is running out sdk!");
            // Falls back to an ACTION_VIEW intent with the url as data, leaving it to the system
            // to pick a handler for that URI.
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        }

    }

    public static void quitForSingle(Context context, OnAuthenListener listener, boolean forceShow) {
        // Same quit flow as quit(...), but it looks up ad id "7" instead of "5".
        quit(context, "7", listener, forceShow);
    }

    /**
     * 现实单机界面
     *
     * @param context
     * @param listener
     */
    public static void quit(Context context, OnAuthenListener listener, boolean forceShow) {
        quit(context, "5", listener, forceShow);
    }

    private static void quit(final Context context, final String adId, OnAuthenListener listener,
            final boolean forceShow) {

        try {
            // The quit popup is driven by the cached list. Which branch runs depends on whether
            // the list exists, whether it holds adId, whether now falls inside that ad's window,
            // and on forceShow.
            AdvertiseList advertiseList = AdvertiseCache.get123List(context);
            if (null != advertiseList) {
                AdInfo info = advertiseList.findById(adId);
                // 数据不为null
                if (null != info) {
                    // The window is strict on both ends. With beginTime 1000 and endTime 2000,
                    // now=1000 and now=2000 are both outside; only 1001 to 1999 are inside.
                    if (DigestUtil.getCurrentTimeMillis() > info.beginTime
                            && DigestUtil.getCurrentTimeMillis() < info.endTime) {
                        LenovoLog.debugTagged(TAG, "1=data=" + info.appListJson.toString());
                        // The listener is handed to QuiteActivity through a static setter before
                        // the start, so the activity can report back. A later quit call replaces
                        // it.
                        QuiteActivity.setAuthListener(listener);
                        Intent it = new Intent(context, QuiteActivity.class);
                        it.putExtra("adId", adId);
                        it.putExtra("forceShow", forceShow);
                        context.startActivity(it);
                    } else {
                        // When the ad is out of its window, forceShow still launches, but always
                        // with ad id "5", whatever adId was asked for. Without forceShow nothing
                        // is launched and the listener is not called.
                        if (forceShow) {
                            LenovoLog.debugTagged(TAG, "2");
                            QuiteActivity.setAuthListener(listener);
                            Intent it = new Intent(context, QuiteActivity.class);
                            it.putExtra("adId", "5");
                            it.putExtra("forceShow", forceShow);
                            context.startActivity(it);
                        }
                    }
                } else {
                    if (forceShow) {
                        LenovoLog.debugTagged(TAG, "3");
                        QuiteActivity.setAuthListener(listener);
                        Intent it = new Intent(context, QuiteActivity.class);
                        it.putExtra("adId", "5");
                        it.putExtra("forceShow", forceShow);
                        context.startActivity(it);
                    } else {
                        // The ad id is absent from the cached list and the popup is not forced, so
                        // failure is reported with a photo-download message and tracked.
                        listener.onFinished(false, "图片下载失败");
                        Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_quit_fail_photo");
                    }
                }
            } else {
                // With no cached list at all, a forced popup is launched with the requested adId,
                // not the fixed "5" used in the other fallbacks.
                if (forceShow) {
                    LenovoLog.debugTagged(TAG, "4");
                    QuiteActivity.setAuthListener(listener);
                    Intent it = new Intent(context, QuiteActivity.class);
                    it.putExtra("adId", adId);
                    it.putExtra("forceShow", forceShow);
                    context.startActivity(it);
                } else {
                    listener.onFinished(false, "数据拉取失败");
                    Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_quit_fail_data");
                }
            }
        } catch (Exception e) {
            // Any exception above, including one thrown while starting the activity, lands here. A
            // forced popup is retried once with id "5", and only this path checks the listener for
            // null.
            LenovoLog.debugTagged(TAG, "advertise login success exception" + e);
            if (forceShow) {
                LenovoLog.debugTagged(TAG, "5");
                QuiteActivity.setAuthListener(listener);
                Intent it = new Intent(context, QuiteActivity.class);
                it.putExtra("adId", "5");
                it.putExtra("forceShow", forceShow);
                context.startActivity(it);
            } else {
                if(listener != null)
                    listener.onFinished(false, "调起弹窗失败");
                Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_quit_fail_pop");
            }
        }

    }

    /**
     * The context must be an Activity, since it is cast for runOnUiThread. Any other Context type
     * fails with a ClassCastException before any fetch starts.
     */
    private static void requestpopwindow(final Context context, final OnAuthenListener listener) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The first stage asks for ad ids "1-2-5" with type "1". Its callback o starts the
                // second stage, so the two fetches run strictly one after the other.
                String adid = "1-2-5";

                OnAuthenListener o = new OnAuthenListener() {
                    
                    @Override
                    public void onFinished(boolean isSuccess, String result) {
                        // Only a successful first fetch goes on; a failure is dropped and the
                        // outer listener is never called.
                        if (isSuccess) {
                            OnAuthenListener listener1 = new OnAuthenListener() {

                                @Override
                                public void onFinished(boolean isSuccess, String result) {
                                    // The outer listener hears only about a fully successful
                                    // second stage. Network failure or a failed fetch is swallowed
                                    // here.
                                    if (isSuccess) {
                                        listener.onFinished(isSuccess, result);

                                    }

                                }

                            };
                            // 拉取广告 3：有网络时启动拉取线程，否则直接回调失败
                            AdvertiseManager manager = AdvertiseManager.getInstance();
                            String appId = AppUtils.getAppId(context);
                            // The shared manager's context field is set to this context before the
                            // fetch thread is started with that manager.
                            manager.context = context;
                            // The second stage, type "3", runs on its own AdvertiseFetchThread
                            // only when a network is available. Otherwise listener1 gets a failure
                            // that it discards.
                            if (DigestUtil.isNetworkAvailable(context)) {
                                new AdvertiseFetchThread(manager, context, appId, "3", listener1).start();
                                return;
                            }
                            LenovoLog.debugTagged("advsertise", "网络连接失败=");
                            listener1.onFinished(false, "网络连接失败");
                        }
                    }
                };
                AdvertiseManager.getInstance().fetchAdvertise(context, AppUtils.getAppId(context), adid, "1", o);

            }
        });
    }

    /**
     * 调起弹窗
     *
     * @param context
     * @param userId
     * @param userName
     * @param st
     * @param listener
     */
    public static void popWindowForGameSDK(final Context context, String userId, String userName, String st,
                                           final OnAuthenListener listener, final boolean forceShow) {
        // The user id, name and token are written into the shared session singleton before any
        // fetch, replacing values from any earlier call.
        UserSession.getInstance().userId = userId;
        UserSession.getInstance().userName = userName;
        UserSession.getInstance().st = st;
        LenovoLog.debugTagged(TAG, "popWindowForGameSDK==userId=" + userId);
        LenovoLog.debugTagged(TAG, "popWindowForGameSDK==userName=" + userName);
        // The token itself is never logged: "***" is written when it is non-empty and "" when it
        // is null or empty.
        LenovoLog.debugTagged(TAG, "popWindowForGameSDK==st=" + (TextUtils.isEmpty(st) ? "" : "***"));
        // popWindow with ad id "2" runs only after both fetch stages succeed; on any failure the
        // caller's listener gets no callback at all.
        requestpopwindow(context, new OnAuthenListener() {
            @Override
            public void onFinished(boolean isSuccess, String result) {
                if (isSuccess) {
                    LenovoLog.debugTagged(TAG, "popWindowForGameSDK==onFinished=popWindow");
                    popWindow(context, "2", listener, forceShow);
                }
            }
        });
    }

    public static void popWindow(final Context context, String adid, final OnAuthenListener listener, boolean forceShow) {
        try {
            LenovoLog.debugTagged(TAG, "hasshowvbadv == false!!!!");

            // The first part launches rich-text ads. It is independent of the image popup below,
            // and both can start activities in one call.
            AdvertiseList oldlist_rich = AdvertiseCache.getRichTextList(context);
            LenovoLog.debugTagged(TAG, "002");
            if (oldlist_rich != null) {
                LenovoLog.debugTagged(TAG, "003");

                LenovoLog.debugTagged(TAG, "004 = " + oldlist_rich.adList.size());
                // Each ad still marked not shown starts its own AdvertisementActivity, so several
                // screens can open from one call. The shown flag is not changed here.
                for (AdInfo adinfo : oldlist_rich.adList) {
                    LenovoLog.debugTagged(TAG, "oldlist_rich.adlist id= " + adinfo.id + " show=" + adinfo.shown);

                    if (adinfo != null && false == adinfo.shown) {
                        LenovoLog.debugTagged(TAG,
                                "show AdvertisementActivity(context)= " + adinfo.id + "  " + adinfo.html);

                        Intent intent = new Intent();
                        intent.putExtra("advid", adinfo.id);
                        intent.putExtra("titlename", adinfo.title);
                        intent.putExtra("content", adinfo.html);
                        intent.putExtra("buttonname", adinfo.buttonName);
                        intent.putExtra("isshowbutton", adinfo.showButton);
                        intent.putExtra("weburl", adinfo.webUrl);
                        intent.setClass(context, AdvertisementActivity.class);
                        context.startActivity(intent);
                        // One event with type "0" is sent per launched rich-text ad, carrying that
                        // ad's id.
                        AdvertiseApi.sendAdvertiseInfoEvent(context, "0", adinfo.id);

                    }
                }

            } else {
                // A missing rich-text list is only tracked here; the popup logic below gives the
                // listener its single result.
                Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_fail_data");
            }

            LenovoLog.debugTagged(TAG, "01" + forceShow);
            // The second part drives the image popup from the cached list, gated by a daily show
            // cap kept through AppUtils.
            AdvertiseList oldlist = AdvertiseCache.get123List(context);
            LenovoLog.debugTagged(TAG, "02");
            LenovoLog.debugTagged(TAG, "AlreadyShowTime(context)=" + AppUtils.getAlreadyShowCount(context));
            LenovoLog.debugTagged(TAG, "AdShowTime(context)=" + AppUtils.getAdShowTime(context));
            LenovoLog.debugTagged(TAG, "NeedShowTime(context)=" + AppUtils.getNeedShowCount(context));

            if (oldlist != null) {
                LenovoLog.debugTagged(TAG, "03");
                AdInfo item = oldlist.findById(adid);
                if (item == null) {
                    LenovoLog.debugTagged(TAG, "item == null");
                }

                // 检查同一天的显示次数
                if (AppUtils.getAlreadyShowCount(context) >= AppUtils.getNeedShowCount(context)
                        && AppUtils.isSameDay(System.currentTimeMillis(), AppUtils.getAdShowTime(context))) {
                    LenovoLog.debugTagged(TAG, "同一天只显示3次");
                    if (null != listener)
                        listener.onFinished(false, "同一天只显示3次");
                    return;
                } else if (!AppUtils.isSameDay(System.currentTimeMillis(), AppUtils.getAdShowTime(context))) {
                    AppUtils.resetAdShowCount(context);
                    if (AppUtils.getNeedShowCount(context) == 0) {
                        LenovoLog.debugTagged(TAG, "同一天只显示0次");
                        if (null != listener)
                            listener.onFinished(false, "同一天只显示0次");
                        return;
                    }
                }

                // 显示广告时间段
                LenovoLog.debugTagged(TAG, "07:" + DigestUtil.getCurrentTimeMillis() + " -- " + item.beginTime + " -- "
                        + DigestUtil.getCurrentTimeMillis() + " -- " + item.endTime);

                // Same strict window as in quit: now must be above beginTime and below endTime.
                if (DigestUtil.getCurrentTimeMillis() > item.beginTime
                        && DigestUtil.getCurrentTimeMillis() < item.endTime) {

                    // 调用展示图片页面
                    LenovoLog.debugTagged(TAG, "071");
                    // The listener is handed to FlexibleActivity through its static setter before
                    // the start, replacing any listener from an earlier call.
                    FlexibleActivity.setOnAuthenListener(listener);
                    Intent it = new Intent(context, FlexibleActivity.class);
                    it.putExtra("imageUri", item.imageUrl);
                    it.putExtra("adId", adid);
                    it.putExtra("forceShow", forceShow);
                    context.startActivity(it);
                    return;

                } else {
                    // Out of window, a forced popup still opens with the item's image url; without
                    // forceShow it reports a photo failure and returns.
                    if (forceShow) {
                        LenovoLog.debugTagged(TAG, "072");
                        FlexibleActivity.setOnAuthenListener(listener);
                        Intent it = new Intent(context, FlexibleActivity.class);
                        it.putExtra("adId", adid);
                        it.putExtra("imageUri", item.imageUrl);
                        it.putExtra("forceShow", forceShow);
                        context.startActivity(it);
                        return;
                    } else {
                        LenovoLog.debugTagged(TAG, "073");
                        if (null != listener)
                            listener.onFinished(false, "图片下载失败");
                        Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_fail_photo");
                        return;
                    }
                }
            } else {
                // With no cached list, a forced popup is launched with the requested adid but no
                // imageUri extra.
                if (forceShow) {
                    LenovoLog.debugTagged(TAG, "4");
                    FlexibleActivity.setOnAuthenListener(listener);
                    Intent it = new Intent(context, FlexibleActivity.class);
                    it.putExtra("adId", adid);
                    it.putExtra("forceShow", forceShow);
                    context.startActivity(it);
                    return;
                } else {
                    LenovoLog.debugTagged(TAG, "5");
                    if (null != listener)
                        listener.onFinished(false, "数据拉取失败");
                    Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_fail_data");
                }
            }
        } catch (Exception e) {
            LenovoLog.debugTagged(TAG, "advertise login success exception" + e);
            // After an exception, a forced popup is retried with the fixed id "2" rather than
            // adid, and again without an image extra.
            if (forceShow) {
                LenovoLog.debugTagged(TAG, "5");
                FlexibleActivity.setOnAuthenListener(listener);
                Intent it = new Intent(context, FlexibleActivity.class);
                it.putExtra("adId", "2");
                it.putExtra("forceShow", forceShow);
                context.startActivity(it);
            } else {
                if(listener != null)
                    listener.onFinished(false, "调起弹窗失败");
                Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_fail_pop");
            }
        }
    }

    /**
     * Loads the image of cached ad "1" into the given view. The outcome goes to
     * imageloadinglistener, which must be non-null on every path.
     */
    public static void showImage(Context context, ImageView mImageView, String mImgUrl,
                                 ImageLoadingListener imageloadinglistener) {
        try {
            AdvertiseList advertiseList = AdvertiseCache.get123List(context);
            if (null != advertiseList) {
                AdInfo item = advertiseList.findById("1");
                // 数据不为null
                if (null != item && !TextUtils.isEmpty(item.imageUrl)) {
                    LenovoLog.debugTagged("advsertise", "item.getImageUrl() = " + item.imageUrl);
                    ImageLoadBiz.INIT.loadImage(item.imageUrl, mImageView, imageloadinglistener);
                } else {
                    LenovoLog.debugTagged("advsertise", "WelcomeActivity photo download failed");
                    imageloadinglistener.onLoadingCancelled("", mImageView);
                }
            } else {

                // No cached list also counts as a cancel, not as a failure.
                imageloadinglistener.onLoadingCancelled("", mImageView);
            }
        } catch (Exception e) {
            // Only an exception becomes a failure, reported as IO_ERROR with a fresh Throwable;
            // the caught exception itself is not passed on.
            imageloadinglistener.onLoadingFailed("", mImageView, new FailReason(
                    FailReason.FailType.IO_ERROR, new Throwable()));
        }
    }
}
