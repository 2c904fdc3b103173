/*
 * Object exposed to page JavaScript. Only methods marked @JavascriptInterface can be called from
 * the page, and those calls arrive on a web view background thread, not the main thread. Most
 * methods return fixed values or only log. requestLenovoIdToken fetches a token on a short-lived
 * HandlerThread and hands it to mainHandler, which passes it to the page's onReceiveLenovoIdToken
 * function through loadUrl.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.util.Locale;

public class HomeJsInterface {

	private String TAG = HomeJsInterface.class.getSimpleName();

	private HomeWebView mHomeWebView;

	private HomeHtmlActivity mHomeHtmlActivity;

	/**
	 * Page codes accepted by getGameWorldNativeUI; TYPE_MAX is the exclusive upper bound.
	 */
	private static final int TYPE_HOME = 0;

	private static final int TYPE_DETAIL = 1;

	private static final int TYPE_RANK = 2;

	private static final int TYPE_CATEGORY = 3;

	private static final int TYPE_NEW = 4;

	private static final int TYPE_MAX = 5;

	public HomeJsInterface(HomeHtmlActivity mHomHtmlActivity, HomeWebView myWebView) {
		LenovoLog.debugTagged("777", "HomeJsInterface");
		this.mHomeWebView = myWebView;
		this.mHomeHtmlActivity = mHomHtmlActivity;
	}

	/**
	 * Message codes for mainHandler; obj carries the string to hand to the page.
	 */
	private static final int MSG_RETURN_TOKEN = 100;
	private static final int MSG_RETURN_USER_ID = 101;

	/**
	 * With no looper argument this binds to the looper of the thread that constructs the object,
	 * which must be the main thread because loadUrl is called from here.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RETURN_TOKEN:
				try {
					String token = (String) msg.obj;
					// Builds a javascript: URL so the page's onReceiveLenovoIdToken gets the token
					// as a string argument; a null token becomes the text null inside the quotes.
					mHomeWebView.loadUrl("javascript:onReceiveLenovoIdToken(\""
							+ token + "\")");
				} catch (Exception e) {
					LenovoLog.debugWithThrowable("777", "return token error.", e);
				}
				break;
			case MSG_RETURN_USER_ID:
				try {
					String id = (String) msg.obj;
					mHomeWebView
							.loadUrl("javascript:onReceiveLenovoIdUserId(\""
									+ id + "\")");
				} catch (Exception e) {
					LenovoLog
							.debugWithThrowable("777", "return userid error.", e);
				}
				break;
			default:
			}
		}
	};

	@JavascriptInterface
	public String getDeviceId() {
		LenovoLog.debugTagged("777", "getDeviceId");
		return "";
	}

	@JavascriptInterface
	public String getNormalUid() {
		mHomeHtmlActivity.getApplicationContext();
		LenovoLog.debugTagged("777", "getNormalUid");
		return "";
	}

	/**
	 * 获取ID_TOKEN
	 */
	@JavascriptInterface
	public void requestLenovoIdToken() {
		LenovoLog.debugTagged("777", "requestLenovoIdToken");
		startLenovoIdTokenTask();
	}
	
	
	  @JavascriptInterface
	    public String getLenovoIdUserName() {
	      LenovoLog.debugTagged("777", "getLenovoIdUserName");
	        return "";
	    }
	  
	    @JavascriptInterface
	    public void requestLenovoIdUserId(String username) {
	      LenovoLog.debugTagged("777", "requestLenovoIdUserId");
	    }

	    @JavascriptInterface
	    public void requestLenovoIdUserId() {
	      LenovoLog.debugTagged("777", "requestLenovoIdUserId");
	    }

	/**
	 * 检测是游戏世界
	 */
	@JavascriptInterface
	public boolean isGameWorldClient() {
		LenovoLog.debugTagged("777", "isGameWorldClient");
		return true;
	}

	// 格式: 系统版本%语言%品牌%设备%型号%显示版本
	@JavascriptInterface
	public String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(Build.VERSION.RELEASE).append("%")
				.append(Locale.getDefault().getLanguage()).append("%")
				.append(Build.BRAND).append("%").append(Build.DEVICE)
				.append("%").append(Build.MODEL).append("%")
				.append(Build.DISPLAY);
		return sb.toString();
	}

	@JavascriptInterface
	public int getScreenWidth() {
		LenovoLog.debugTagged("777", "8");
		return 1;
	}

	@JavascriptInterface
	public int getScreenHeight() {
		LenovoLog.debugTagged("777", "9");
		return 1;

	}

	@JavascriptInterface
	public int getDeviceDpi() {
		LenovoLog.debugTagged("777", "10");
		return 1;
	}

	@JavascriptInterface
	public int getGameWorldVersionCode() {
		LenovoLog.debugTagged("777", "11");
		return 1;
	}

	@JavascriptInterface
	public String getGameWorldVersionName() {
		LenovoLog.debugTagged("777", "12");
		return "";
	}

	@JavascriptInterface
	public void downloadGame(String packageName) {
		LenovoLog.debugTagged("777", "13");

	}

	/**
	 * 拉起客户端UI
	 */
	@JavascriptInterface
	public void getGameWorldNativeUI(int typeInt, String detailId) {
		if (typeInt >= TYPE_MAX || typeInt < 0) {
			typeInt = TYPE_HOME;
		}
		if (typeInt == TYPE_DETAIL && detailId == null) {
			return;
		}
		switch (typeInt) {
		case TYPE_HOME:
			callNativeHomeUI();
			break;
		case TYPE_DETAIL:
			callNativeDetailUI(detailId);
			break;
		case TYPE_RANK:
			callNativeRankUI();
			break;
		case TYPE_CATEGORY:
			callNativeCategoryUI();
			break;
		case TYPE_NEW:
			callNativeHomeUI();
			break;
		default:
			callNativeHomeUI();
		}
	}

	private void callNativeCategoryUI() {
		LenovoLog.debugTagged("777", "13");
	}

	private void callNativeRankUI() {
		LenovoLog.debugTagged("777", "13");
	}

	private void callNativeHomeUI() {
		LenovoLog.debugTagged("777", "13");
	}

	private void callNativeDetailUI(String detailId) {
		LenovoLog.debugTagged("777", "14");
	}

	/**
	 * Each request starts a new HandlerThread, runs one getStData call on it, posts the result to
	 * mainHandler and then stops the thread, so neither the bridge thread nor the main thread
	 * waits on the call.
	 */
	private void startLenovoIdTokenTask() {
		final HandlerThread thread = new HandlerThread("Get_Lenovo_ID_Token");
		thread.start();
		Handler handle = new Handler(thread.getLooper());
		handle.post(new Runnable() {
			@Override
			public void run() {

				String st = LenovoIDApi.getStData(mHomeHtmlActivity, "games.example", true);
				// 不在日志中输出token内容
				LenovoLog.info("777", " token received");
				Message msg = mainHandler.obtainMessage(MSG_RETURN_TOKEN);
				msg.obj = st;
				msg.sendToTarget();
				// quit is called from inside the posted runnable, so the thread stops once this
				// single task is done.
				thread.quit();

			}
		});

	}

	private void startLenovoIdUserIdTask(final String username) {
   }

    private void startLenovoIdUserIdTask() {
   }
}
