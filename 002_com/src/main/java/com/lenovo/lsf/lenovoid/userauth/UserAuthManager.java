/*
 * Central entry point for account sign-in, kept as a lazily created singleton. On init it fills
 * the shared LoginState from installed-package checks and manifest metadata, registers a status
 * broadcast receiver and signals the init listener. Later queries for status, user name, user id
 * and service tokens each ask LoginState.checkLoginState() and go to SSOSingleUserAuth when it is
 * true, or to NormalSingleUserAuth otherwise. The login UI flow runs showAccountPage, then
 * AsyncGetUserid on a network thread, then a real-name check and a pop-up window. A separate
 * counter tracks failed logins per user name in SharedPreferences and keeps only the failures that
 * fall inside a ten-minute window.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.api.OnAuthVerifyListener;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.OnInitFinishListener;
import com.lenovo.lsf.lenovoid.api.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.util.LoginState;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.RegistRealAuthActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.userauth.biz.AuthVerifyBiz;
import com.lenovo.lsf.lenovoid.userauth.biz.LoginOutBiz;
import com.lenovo.lsf.lenovoid.userauth.method.FloatWindowCtrl;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.http.AsyncTaskRunner;
import com.lenovo.pop.http.ExecutorType;
import com.lenovo.pop.session.UserSession;

public class UserAuthManager {
	
	/**
	 * Application context captured by init. It stays set after clean() because clean only drops
	 * the instance.
	 */
	public static Context mAppContext;
	/**
	 * Guarded by the class lock in getInstance and clean. After clean, the next getInstance builds
	 * a fresh object whose timestamp fields start at zero.
	 */
	private static UserAuthManager instance=null;

	private static final String TAG="UserAuthManager";
	/**
	 * Static, so every instance shares one failure count, while the five timestamps below are per
	 * instance. addLoginFailTime reloads both from preferences before it uses them.
	 */
	private static int failTime = 0;

	public static synchronized UserAuthManager getInstance(){
		if(instance==null){
			instance=new UserAuthManager();
		}
		return instance;
	}

	/**
	 * Drops the singleton under the class lock first, so a concurrent getInstance cannot hand back
	 * this object once it is being torn down. Then it unregisters the receiver under the instance
	 * lock. Nulling the receiver makes a second clean skip unregisterReceiver, which throws for a
	 * receiver that is not registered.
	 */
	public void clean(Context context) {
		synchronized (UserAuthManager.class) {
			instance=null;
		}
		synchronized(this){
			if(logoutReceiver!=null){
				context.getApplicationContext().unregisterReceiver(logoutReceiver);
				logoutReceiver=null;
			}
		}
		LoginState.getInstance().clearInstance();
	}
	public synchronized void init(Context context, String appName, OnInitFinishListener initFinishListener) {
		// Stored globally so code without a context can still reach one. The application context
		// outlives the calling Activity.
		mAppContext=context.getApplicationContext();
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_login", "init");
		LenovoLog.debugTagged(TAG,"lenovoid init");

		AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_init");
		this.initFinishListener=initFinishListener;
		LoginState loginState = LoginState.getInstance();
		
		loginState.context=context;

		// The account-logged flag is refreshed only when this check passes; otherwise the value
		// already held in LoginState is kept.
		loginState.networkAvailable = SdkUtils.isLsfInstalled(context);

		if(loginState.networkAvailable){
			boolean isAccountLogged = UserAuthHelper.isAccountLogged(context);
			loginState.accountLogged=isAccountLogged;
		}

		// support metadata setting
		try {
			// Manifest meta-data overrides LoginState defaults. Each key is applied only when it
			// is present, and a failed lookup is printed and skipped, so init still finishes.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			Object obj = null;
			if (null != bundle) {
				// The first key wins; the second is read only when the first is absent.
				obj = bundle.get("lenovoid:realm");
				if (null == obj) {
					obj = bundle.get("lenovo.open.appid");
				}
				if(null != obj){
					loginState.userId = obj.toString();
				}
				
				obj = bundle.get("lenovo.third.tencent.qq");
				// Only the literal "false", in any letter case, changes the flag. Any other value
				// leaves the default in place.
				if(null != obj && "false".equalsIgnoreCase(obj.toString())) {
					loginState.autoLogin = false;
				}
				obj = bundle.get("lenovo.third.sina.weibo");
				if (null != obj && "false".equalsIgnoreCase(obj.toString())) {
					loginState.autoLoginEnabled = false;
				}
				obj = bundle.get("lenovo.multi.user");
				if (null != obj && "true".equalsIgnoreCase(obj.toString())) {
					loginState.loginInProgress = true;
				}

				obj = bundle.get("lenovoid:thirdPatyAppName");
				if(null != obj){
					loginState.authToken = obj.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loginState.registering = SdkUtils.isGameCenterInstalled(context);

		// The context is cast to Activity here, so init must be given an Activity or this line
		// throws ClassCastException.
		loginState.sessionValid = SdkUtils.isSmallScreen((Activity)context);
		FloatWindowCtrl.getInstance().init(context,appName);
		logoutReceiver=new LogoutReceiver();
		// The receiver is registered on the application context so that it outlives the Activity,
		// and clean() must unregister it on the same context.
		IntentFilter intentFilter=new IntentFilter("android.intent.action.LENOVOUSER_STATUS");
		context.getApplicationContext().registerReceiver(logoutReceiver, intentFilter);
		
		// Called synchronously on the calling thread, after every step above has run.
		if(this.initFinishListener!=null){
			this.initFinishListener.onInitFinish();
		}

	}
	
	/**
	 * Static nested class, so it holds no reference to the manager and the system can instantiate
	 * it on its own.
	 */
	public static class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("android.intent.action.LENOVOUSER_STATUS".equals(intent.getAction())) {
				int state;
				try {
					// A missing extra also ends up here, since parsing null throws
					// NumberFormatException. Such broadcasts are ignored.
					state = Integer.parseInt(intent.getStringExtra("status"));
				} catch (NumberFormatException e) {
					return;
				}
				LenovoLog.info(TAG,state+"--state");
				// Status 1 clears the stored new-user name, but only when the account was recorded
				// as coming from the external app. Any other source or status leaves storage
				// untouched.
				if(state==1){
					String export_from = AccountStore.getInstance().getAccountValue(context, "login_in_username_from");
					if(export_from!=null&&"login_in_username_from_apk".equalsIgnoreCase(export_from)){
						AccountStore.getInstance().saveAccountUserData(context, "login_in_new_username", "");
					}
				}
			}
		}

	}

	/**
	 * Re-checks the installed package on every call; when the check fails, it returns whatever
	 * accountLogged held before. It depends on init having set loginState.context.
	 */
	public boolean isApkLogged(){
		LoginState loginState=LoginState.getInstance();
		loginState.networkAvailable = SdkUtils.isLsfInstalled(loginState.context);
		if(loginState.networkAvailable){
			boolean isAccountLogged = UserAuthHelper.isAccountLogged(loginState.context);
			loginState.accountLogged=isAccountLogged;
		}
		return loginState.accountLogged;
	}
	
	public LOGIN_STATUS getStatus(Context context) {
		LenovoLog.debugTagged(TAG,"getStatus");
		LOGIN_STATUS status;
		
		// Both back ends report a numeric state in which only 2 means signed in; every other value
		// maps to OFFLINE.
		if(LoginState.getInstance().checkLoginState()){
			if(SSOSingleUserAuth.getStatus(context)==2){
				status = LOGIN_STATUS.ONLINE;
			}else{
				status = LOGIN_STATUS.OFFLINE;
			}
		}
		else
		{
			if(NormalSingleUserAuth.getStatus(context)==2){
				status = LOGIN_STATUS.ONLINE;
			}else{
				status = LOGIN_STATUS.OFFLINE;
			}
		}
		return status;
	}

	public String getUserName(Context context) {
		LenovoLog.debugTagged(TAG,"getUserName");
		String userName = null;
		if(LoginState.getInstance().checkLoginState()){
			userName = SSOSingleUserAuth.getUserName(context);
		}
		else
		{
			userName = NormalSingleUserAuth.getUserName(context);
		}
		
		return userName;
	}

	public String getUserId(Context context, String st, String rid) {
		if(LoginState.getInstance().checkLoginState()){
			return SSOSingleUserAuth.getUserId(context, st, rid);
		}
		else
		{
			return NormalSingleUserAuth.getUserId(context);
		}
	}

	/**
	 * Return value depends on the route. The SSO path returns whatever it returns, even with a
	 * callback. The normal path returns the token synchronously when callback is null, but returns
	 * null and delivers the result through the callback otherwise.
	 */
	public String getStData(Context ctx, String resId, boolean isRefresh, OnAuthenListener callback, Bundle bundle) {
		LenovoLog.info("fastonekey","--UserAuthManager---getStData----realmid--"+resId);
		if(NetworkUtil.isNetworkAvailable(ctx)){
			AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st");
		}else{
			AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_net_error");
		}
		// Guarantees the SSO back end a non-null Bundle. The normal back end never receives it.
		if(bundle == null){
			bundle = new Bundle();
		}
		
		if(LoginState.getInstance().checkLoginState()){
			return SSOSingleUserAuth.getStData(ctx, resId, isRefresh, callback, bundle);
		} else {
		
			if(callback==null){
				return NormalSingleUserAuth.getStData(ctx, resId, isRefresh);
			}
			else
			{
				NormalSingleUserAuth.getStData(ctx, resId, callback, isRefresh);
				LenovoLog.debugTagged(TAG,"getStData 5 param");
				return null;
			}
		}
	}

	/**
	 * Always goes to the normal back end, whatever checkLoginState() reports.
	 */
	public String getTgtData(Context ctx) {
		LenovoLog.debugTagged(TAG,"getTgtData");
		String tgt = NormalSingleUserAuth.getTgtData(ctx);

		return tgt;
	}
	
	private void getStDataFromApk(Context context, String realmId, boolean fetch, OnAuthenListener callback, Bundle bundle) {
		LenovoLog.debugTagged(TAG,"getStDataFromApk");
		// The callback is handed over through a static setter because an Intent cannot carry a
		// listener object. A later call replaces it before the activity reads it.
		StartLoginingGameActivity.setCallback(callback);
		Intent intent = new Intent(context, StartLoginingGameActivity.class);
		intent.putExtra("rid", realmId);
		String username = SSOSingleUserAuth.getUserName(context);
		intent.putExtra("username", username);
		intent.putExtra("forcefetch", fetch);
		Bundle extras = new Bundle();
		// Start type 5 selects the token-fetch mode of StartLoginingGameActivity.
		extras.putInt("startgametype", 5);
		intent.putExtras(extras);
		context.startActivity(intent);
	}
	
	public void getStDataByQuickLogin(Context context, String realmId,
			boolean fetch, OnAuthenListener callback, Bundle bundle) {
		LenovoLog.debugTagged(TAG,"getStDataByQuickLogin");
		// The cast requires an Activity; the network check below relies on it.
		Activity con = (Activity)context;
		// Registered before either branch, so the float window controller holds the callback
		// whichever route is taken.
		FloatWindowCtrl.getInstance().setCallback(context, callback);
		if(NetworkUtil.isNetworkAvailable(con)) {
			AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st");
		} else {
			AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_net_error");
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		if(LoginState.getInstance().checkLoginState()){
			LenovoLog.info("fastonekey","--UserAuthManager  getStDataFromApk----");
			LenovoLog.debugTagged("LenovoLogin","--setup4--getStDataFromApk--");
			AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_from_apk");
			getStDataFromApk(context, realmId, fetch, callback, bundle);
		} else {
			LenovoLog.info("fastonekey","--UserAuthManager  getStDataEx----");
			LenovoLog.debugTagged("LenovoLogin","--setup4--NormalSingleUserAuth.getStDataEx--");
			AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_from_sdk");
			NormalSingleUserAuth.getStDataEx(context, realmId, callback, fetch, null);
		}
		
		LenovoLog.info(TAG,"quick end");
	}

	/**
	 * Starts the real-name check with context code 1. On a verified result it logs out through
	 * LoginOutBiz with the app's channel and then shows the pop-up. A false result does nothing,
	 * and a failed check still shows the pop-up.
	 */
	private void chechShowRealAuth(final Context context,final String st) {

		OnAuthVerifyListener listener  = new OnAuthVerifyListener() {
			@Override
			public void onBackSuccess(boolean r, int ge, String message) {
				if(r){
					LenovoLog.debugTagged("doLoginOut"
							, "--isAuthened:" + r + "" + "  ge:" + ge
							+ " pi:" + message);

					String ch = SdkUtils.getChannel(context);

					LoginOutBiz.INIT.doLoginOut(context, st, ch, 1);

					showAdWindow(context);

				}
			}

			@Override
			public void onBackFailed(int state, String message) {
				showAdWindow(context);
			}
		};

		checkRealAuthBySDK(context, st, 1, listener);
	}

	private void showAdWindow(final Context context){
		// Runs on the network executor because the token, user id and user name lookups below
		// block. The pop-up is then opened from that background thread.
		AsyncTaskRunner.getInstance().execute(ExecutorType.NETWORK, new Runnable(){
			@Override
			public void run() {
				String st = LenovoIDApi.getStData(context, "cashier.lenovomm.com",true);
				String userId = LenovoIDApi.getUserId(context, st, "cashier.lenovomm.com").getUserId();
				String userName = LenovoIDApi.getUserName(context);
				PopWindowApi.popWindowForGameSDK(context, userId, userName, st, null, false);
			}});
	}

	public void AsyncGetUserid(final Context context, final String realmId, final String data,final OnAuthenListener callback){
		AsyncTaskRunner.getInstance().execute(ExecutorType.NETWORK, new Runnable(){
			@Override
			public void run() {
				// Runs off the UI thread. Both lookups block, and the user id lookup needs the
				// token from the first.
				final String st = LenovoIDApi.getStData(context, realmId,true);
				final String userid = LenovoIDApi.getUserId(context, st, realmId).userId;
				// The key-login screen is shown only when a token and user id both exist and the
				// id does not start with "USS". Otherwise the caller gets onFinished(true, data)
				// at once, with no further steps.
				if(st!=null&&userid!=null&&!userid.startsWith("USS")){
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Both listeners are static on KeyLoginActivity, so they must be set
							// before startActivity below.
							KeyLoginActivity.setCallback(callback);
							KeyLoginActivity.setLisener(new OnAuthenListener() {
								
								@Override
								public void onFinished(boolean hasError, String msg) {
									// Whatever the screen reports, the caller is told true with
									// the original data, and the post-login steps run only once
									// the screen finishes.
									if(callback!=null){
										callback.onFinished(true, data);
									}
									chechShowRealAuth(context, st);
									UserSession.getInstance().userId = userid;
									AnalyticsDataHelper.event_LoginSUCCESS(context, st, realmId);
									if(SdkUtils.isDefaultState()){
										try {
											LenovoLog.info("FloatWindowCtrl","=登录成功 调startFloatWindow1=====");
											// Any exception from starting the float window is
											// swallowed, so the success analytics below still
											// fire.
											FloatWindowCtrl.getInstance().startFloatWindow();
										} catch (Exception e) {
										}
									}
									AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_success_callback");
								}
							});
							
				    		String username = NormalSingleUserAuth.getUserName(context);
				    		LenovoLog.debugTagged(TAG, "MESSAGE_SHOW_GETUSERID tempCallBack onFinished call KeyLoginActivity.class");
				    		Intent intent = new Intent(context, KeyLoginActivity.class);
				    		intent.putExtra("uname", username);
				    		intent.putExtra("rid", realmId);
				    		context.startActivity(intent);
						}
					});
				} else {
					if(callback!=null){
						callback.onFinished(true, data);
					}
				}
			}
		});
	}

	void startActivity(Context context ,Intent intent){
		context.startActivity(intent);
	}
	
	/**
	 * When SDK has error, use this function to get detail error message.
	 * The message corresponds to last error
	 * @return Detail error message about last occurred error
	 */
	public String getLastErrorString(Context context){
		return ErrorManager.getInstance().getErrorMessage();
	}
	/**
	 * When SDK has error, use this function to get error code.
	 * The code corresponds to last error
	 * @return Error Code about last occurred error
	 */
	public String getLastError(Context context){
		return ErrorManager.getInstance().getErrorCode();
	}

	private OnInitFinishListener initFinishListener;

	private OnLogoutFinishListener logoutListener;

	private LogoutReceiver logoutReceiver=null;
	
	public void showAccountPage(final Context context, final String rid, final OnAuthenListener callback){
		LenovoLog.debugTagged(TAG, "showAccountPage");
		final Activity con = (Activity)context;
		
		// Wraps the caller callback, so that finishing the login screen drives the next step
		// instead of reaching the caller directly.
		final OnAuthenListener tempCallBack = new OnAuthenListener () {

			@Override
			public void onFinished(boolean hasError, String data) {
		    	LenovoLog.debugTagged(TAG, "showAccountPage tempCallBack onFinished:" + hasError + "  data:" + data);
				// hasError true means the login flow completed, so the flow moves on to fetching
				// the user id. False reopens the account page for the same caller callback, looping
				// until the flow completes.
				if(hasError){
		    		RegistRealAuthActivity.clearCallBack();
					AsyncGetUserid(con, rid,data,callback);
				}else{
					showAccountPage(con, rid,callback);
				}
			}

		};

		String PKG_NAME = null;
		try {
			PackageManager pm = context.getPackageManager();
			// The value sent as CallPackageName is the app's display label, not its package name.
			// It stays null when the lookup throws, and the screen is still launched.
			PKG_NAME = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).applicationInfo.loadLabel(pm).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
        	// Without a caller callback nothing is installed on PsLoginCommonActivity, so the
        	// user-id fetch and the reopen loop never run.
        	if(callback != null){
        		PsLoginCommonActivity.setCallback(tempCallBack);
        	}
    		Intent intent = new Intent(context, PsLoginCommonActivity.class);
    		intent.putExtra("rid", rid);
    		String username = NormalSingleUserAuth.getUserName(con);
    		intent.putExtra("username", username);
    		// Brings an existing login activity forward instead of stacking a second copy, which
    		// matters because tempCallBack can reopen this page repeatedly.
    		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("CallPackageName", PKG_NAME);
    		LenovoLog.debugTagged("LenovoLogin","--setup--PsLoginCommonActivity.class--username:"+username);
    		context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLogoutFinishListener(OnLogoutFinishListener listener){
		this.logoutListener = listener;
	}

	/**
	 * Does nothing when no listener was set through setLogoutFinishListener.
	 */
	public void onLogout(){
		if(this.logoutListener!=null){
			this.logoutListener.onLogoutFinish();
		}
	}

	// 开始时间
	private long startTimeOne = 0;
	/**
	 * Failure times in milliseconds, oldest first. A zero marks an empty slot, and only the first
	 * failTime slots hold real times.
	 */
	private long startTimeTwo = 0;
	private long startTimeThree = 0;
	private long startTimeFour = 0;
	private long startTimeFive = 0;

    // 登录失败累计
	public void addLoginFailTime (Context context, String userName) {

		// Records one failed login for userName and keeps only failures that fall within a
		// ten-minute window, 600000 ms, of the newest one. It reloads the count and times from
		// storage, bumps the count and stamps the matching slot. Where the gap to an older failure
		// is ten minutes or more, it drops the older slots and lowers the count, then writes
		// everything back. A count above five matches no branch, so nothing is stamped or saved.
		LenovoLog.info("yyy", "failTime=" + failTime);

		// 从配置文件读取
		getFromPreference(context, userName);

		// 失败次数+1
		failTime++;

		// 判断关系重置开始时间
		if (1 == failTime) {

			startTimeOne = System.currentTimeMillis();

			LenovoLog.info("yyy", "1");
			// 写入相应的文件

			comitPreference(context, userName);

		} else if (2 == failTime) {

			startTimeTwo = System.currentTimeMillis();

			// &(t第1次登陆失败-t第2次登陆失败)≥10分钟
			if (startTimeTwo - startTimeOne >= 10 * 60 * 1000) {
				LenovoLog.info("yyy", "2");
				failTime = 1;
				return2first();

				// 写入相应的文件

				comitPreference(context, userName);
				return;

			}


			// 写入相应的文件

			comitPreference(context, userName);



		} else if (3 == failTime) {

			startTimeThree = System.currentTimeMillis();

			// &(t第1次登陆失败-t第2次登陆失败）＜10分钟 & (t第2次登陆失败-t第3次登陆失败）≥10分钟
			if (startTimeThree - startTimeTwo >= 10 * 60 * 1000){
				LenovoLog.info("yyy", "3");
				failTime = 1;
				return2three();

				// 写入相应的文件

				comitPreference(context, userName);
				return;

			}

			// （t第2次登陆失败-t第3次登陆失败）＜10分钟 & (t第1次登陆失败-t第3次登陆失败）≥10分钟
			if ((startTimeThree - startTimeOne >= 10 * 60 * 1000)) {
				LenovoLog.info("yyy", "4");
				failTime = 2;
				return2second();

				// 写入相应的文件
				comitPreference(context, userName);
				return;

			}

			// 写入相应的文件
			comitPreference(context, userName);


		} else if (4 == failTime) {

			startTimeFour = System.currentTimeMillis();

			// （t第3次登陆失败-t第4次登陆失败）≥10分钟
			if (startTimeFour - startTimeThree >= 10 * 60 * 1000) {
				LenovoLog.info("yyy", "5");
				failTime = 1;
				return2first();

				// 写入相应的文件

				comitPreference(context, userName);
				return;

			}

			// （t第3次登陆失败-t第4次登陆失败）＜10分钟&（t第2次登陆失败-t第4次登陆失败) ≥10分钟
			if (startTimeFour - startTimeTwo >= 10 * 60 * 1000) {
				LenovoLog.info("yyy", "6");
				failTime = 2;
				return2three();

				// 写入相应的文件

				comitPreference(context, userName);
				return;

			}

			// （t第3次登陆失败-t第4次登陆失败）＜10分钟&（t第2次登陆失败-t第4次登陆失败) ＜10分钟&(t第1次登陆失败-t第4次登陆失败) ≥10分钟
			if (startTimeFour - startTimeOne >= 10 * 60 * 1000) {
				LenovoLog.info("yyy", "7");
				failTime = 3;
				return2second();

				// 写入相应的文件

				comitPreference(context, userName);
				return;


			}

			// 写入相应的文件

			comitPreference(context, userName);


		} else if (5 == failTime) {

            startTimeFive = System.currentTimeMillis();

            // （t第4次登陆失败-t第5次登陆失败）≥10分钟
            if (startTimeFive - startTimeFour >= 10 * 60 * 1000) {
            	LenovoLog.info("yyy", "8");
                failTime = 1;
                return2five();

				// 写入相应的文件

				comitPreference(context, userName);
				return;
            }
            
            //（t第4次登陆失败-t第5次登陆失败）＜10分钟&（t第3次登陆失败-t第5次登陆失败）≥10分钟
            if (startTimeFive - startTimeThree >= 10 * 60 * 1000) {
            	LenovoLog.info("yyy", "9");
           	    failTime = 2;
            	return2four();
            	
				// 写入相应的文件

				comitPreference(context, userName);
				return;

            }
            
            //（t第4次登陆失败-t第5次登陆失败）＜10分钟&（t第3次登陆失败-t第5次登陆失败）＜10分钟&（t第2次登陆失败-t第5次登陆失败) ≥10分钟
            if (startTimeFive - startTimeTwo >= 10 * 60 * 1000) {
            	LenovoLog.info("yyy", "10");
            	failTime = 3;
            	return2three();
            	
				// 写入相应的文件

				comitPreference(context, userName);
				return;

            }

			//（t第4次登陆失败-t第5次登陆失败）＜10分钟&（t第3次登陆失败-t第5次登陆失败）＜10分钟&（t第2次登陆失败-t第5次登陆失败）＜10分钟&（第1次登陆失败-t第5次登陆失败） ≥10分钟
			if (startTimeFive - startTimeOne >= 10 * 60 * 1000) {
				LenovoLog.info("yyy", "11");
				failTime = 4;
				return2second();

				// 写入相应的文件

				comitPreference(context, userName);
				return;

			}

			// 写入相应的文件

			comitPreference(context, userName);

        }
	}

	private void getFromPreference(Context context, String userName) {


		// One preferences file per user name, so counts for different accounts never mix. Any key
		// that is missing falls back to the value already in memory.
		SharedPreferences sp = context.getSharedPreferences(userName + "_share_preference_for_notice", 0);
		failTime = sp.getInt("failTime", failTime);

		startTimeOne = sp.getLong("startTimeOne", startTimeOne);
		startTimeTwo = sp.getLong("startTimeTwo", startTimeTwo);
		startTimeThree = sp.getLong("startTimeThree", startTimeThree);
		startTimeFour = sp.getLong("startTimeFour", startTimeFour);
		startTimeFive = sp.getLong("startTimeFive", startTimeFive);

	}

	private void comitPreference(Context context, String userName) {

		SharedPreferences sp = context.getSharedPreferences(userName + "_share_preference_for_notice", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("failTime", failTime);
		editor.putLong("startTimeOne", startTimeOne);
		editor.putLong("startTimeTwo", startTimeTwo);
		editor.putLong("startTimeThree", startTimeThree);
		editor.putLong("startTimeFour", startTimeFour);
		editor.putLong("startTimeFive", startTimeFive);
		// commit() writes synchronously, so a following getFromPreference sees these values.
		editor.commit();
	}

	/**
	 * Keeps only the fifth failure as the new first.
	 */
	private void return2five() {
		startTimeOne = startTimeFive;
		startTimeTwo = 0;
		startTimeThree = 0;
		startTimeFour = 0;
		startTimeFive = 0;
	}
	
	private void return2four() {
		// Keeps the fourth and fifth failures as the new first and second.
		startTimeOne = startTimeFour;
		startTimeTwo = startTimeFive;
		startTimeThree = 0;
		startTimeFour = 0;
		startTimeFive = 0;
	}
    private void return2three() {
    	// Moves slots three to five down by two. Slots beyond the live count carry zeros forward.
    	startTimeOne = startTimeThree;
        startTimeTwo = startTimeFour;
        startTimeThree = startTimeFive;
        startTimeFour = 0;
        startTimeFive = 0;
	}
	private void return2second() {

		// Moves each slot down by one, dropping the oldest failure.
		startTimeOne = startTimeTwo;
		startTimeTwo = startTimeThree;
		startTimeThree = startTimeFour;
		startTimeFour = startTimeFive;
		startTimeFive = 0;
	}

    private void return2first() {
        // Keeps one slot, stamped with the current time rather than with a stored failure time.
        startTimeOne = System.currentTimeMillis();
        startTimeTwo = 0;
        startTimeThree = 0;
        startTimeFour = 0;
        startTimeFive = 0;
    }
    
    public int getLoginTime() {
        // Returns the count held in memory, so it is current only after addLoginFailTime has
        // loaded or updated it.
        return failTime;
    }
    
    public void clearLoginFailTime(Context context, String userName) {

		// Zeroes the stored values only. The fields in memory change on the next addLoginFailTime,
		// which reloads these zeros before counting.
		SharedPreferences sp = context.getSharedPreferences(userName + "_share_preference_for_notice", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("failTime", 0);
		editor.putLong("startTimeOne", 0);
		editor.putLong("startTimeTwo", 0);
		editor.putLong("startTimeThree", 0);
		editor.putLong("startTimeFour", 0);
		editor.putLong("startTimeFive", 0);
		editor.commit();
    }


	/**
	 * 校验是否要返回实名认证界面
	 */
	public void checkRealAuthBySDK(Context c, String st, int ctx,OnAuthVerifyListener listener){
		// Results arrive only through the listener; this method returns nothing itself.
		AuthVerifyBiz.INIT.doCheckRealAuth(c, st, ctx, listener);
	}

}
