/*
 * Runs one of five sign-in paths in a screen with no back action, picked by the integer
 * "startgametype" extra, and ends each by handing an st string to a static listener or by opening
 * PsLoginCommonActivity. Path 1 logs in with a name and password, path 2 fetches an st for a phone
 * number, path 3 logs in after a password reset, and paths 4 and 5 only fetch an st for an account
 * already signed in, the fifth through SSOSingleUserAuth. Network work runs on a plain thread, on
 * AsyncTasks or inside Onekey, and each result comes back to the main thread before finishLogin or
 * startCommonLoginActivity runs. mNoName is shared state: background steps may replace it with the
 * name the server returns, and later storage and reporting use that value. setCallback must be
 * called before the activity starts, because the result is delivered only through that static
 * field.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.MessageLookup;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.pop.util.ToastUtil;

/**
 * Full-screen progress screen: it shows a loading text, runs the chosen login path and always
 * finishes itself once a result or fallback is reached.
 */
@SuppressLint("NewApi")
public class StartLoginingGameActivity extends Activity {
	private static final String TAG = "fastonekey";
	/**
	 * Set from the "startgametype" extra in init; processLogin maps 1, 2 and 3 to full logins and
	 * 4 and 5 to st fetches for a stored account, and any other value starts nothing.
	 */
	private int mStartGameType = 1;//loginTpye:1,single_login,2,phonenumber registAndlogin,3,findpswlogion
	/**
	 * Timeout handed to each Onekey instance; Onekey reports expiry back as ONEKEY_TIMEOUT on
	 * mHandler.
	 */
	private static final long ONEKEY_TIMEOUT = 45;
	/**
	 * Static, so it must be set before the activity is created; finishLogin clears it after one
	 * successful report, and failure paths pass it on to PsLoginCommonActivity instead.
	 */
	static private OnAuthenListener callback;
	/**
	 * Realm for which the main st is requested; when it is null no st is fetched, and every path
	 * ends in failure or fallback.
	 */
	private String mRid;
	/**
	 * Account name; replaced during login when the server returns a different name, so later saves
	 * and analytics use the server's form.
	 */
	private String mNoName;
	private String mNoWord;
	private String appPackageName;
	private String mCallAppName;
	private String appSign;
	private String mVerifyCode;
	/**
	 * Created only after an SMS permission grant in onRequestPermissionsResult; it posts its
	 * progress to mHandler.
	 */
	private Onekey onekey = null;
	/**
	 * Built while the activity is constructed on the main thread, so Onekey messages are handled
	 * on the main looper and may touch views and start activities.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Kept in a field so startRegisterAndLoginProcess runs the task at most once; an AsyncTask
	 * cannot be executed twice.
	 */
	private RegistAndLoginTask registTask;
	private FindPassWordAndGetStTask mFindPwSt;
	/**
	 * Reset in processLogin and set true only when path 5 gets an st; finishLogin stores it as the
	 * account's source, apk or local.
	 */
	private boolean mbgetstfromapk = false;
	private TextView mDotTv;
	private String mProcessDotText;
	/**
	 * Number of characters of mProcessDotText currently shown; it cycles from 1 to textlen.
	 */
	private int startlen = 0;
	private int textlen;
	/**
	 * Main-thread handler that grows the dot text by one character per TIMER_MSG.
	 */
	Handler mhandler;
	private static final int TIMER_MSG = 0x01;
	private TextView mProgressTv;
	private String childChannel;
	private boolean mForcefetch = true;
	/**
	 * Realm for which an extra st is fetched before the requested one in every path; that result
	 * is not used here.
	 */
	private static final String PAY_RID = "cashier.lenovomm.com";
	private static final int MESSAGE_SHOW_GETUSERID = 0x01;

	/**
	 * Metadata keys tried in order by getAppID.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSIONS_GET_ACCOUNTS = 111;
	private static final String GAME_APPID = "lenovo.open.appid";
	private static final String OLD_REALMID = "lenovoid:realm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar is only applied on API 19 and up, where the flag exists.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		}
		LenovoLog.debug(TAG, "StartLoginingGameActivity oncreate");

		// Must run before setContentView, otherwise Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.getIdentifier(this, "layout",
				"activity_startgame"));
		setFinishOnTouchOutside(false);
		childChannel = SdkUtils.getChannel(this);

		// init must run first: processLogin and the textlen line below read the extras and the dot
		// text it loads.
		init();
		processLogin();
		textlen = mProcessDotText.length();
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TIMER_MSG:
					// For a three-character dot text the shown prefix length goes 1, 2, 3, then 4
					// exceeds 3 and wraps to 1, so the dots restart.
					startlen++;
					if (startlen > textlen) {
						startlen = 1;
					}
					String text = mProcessDotText.substring(0, startlen);
					if (mDotTv != null) {
						mDotTv.setText(text);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void init() {
		Intent intent = getIntent();
		mRid = intent.getStringExtra("rid");
		mCallAppName = intent.getStringExtra("CallPackageName");
		mNoName = intent.getStringExtra("username");
		mNoWord = intent.getStringExtra("password");
		mVerifyCode = intent.getStringExtra("verifycode");
		mForcefetch = intent.getBooleanExtra("forcefetch", true);
		// getInt returns 0 when the key is missing, which matches no case in processLogin, so the
		// screen would stay without starting any login.
		mStartGameType = intent.getExtras().getInt("startgametype");
		// getIdentifierRaw resolves the resource by name at run time, so the layout and strings
		// must exist under these exact names.
		mProcessDotText = this
				.getString(ResourceLookup
						.getIdentifierRaw(
								this,
								"string",
								"com_lenovo_lsf_string_game_loginning_dot"));
		mDotTv = (TextView) findViewById(ResourceLookup.getIdentifier(this,
				"id", "tv_progrtipsdot"));
		mProgressTv = (TextView) findViewById(ResourceLookup.getIdentifier(
				this, "id", "tv_progrtips"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Stores the listener statically; it is read later by finishLogin and by the fallback screens,
	 * so it must be set before this activity starts.
	 */
	public static void setCallback(final OnAuthenListener call) {
		StartLoginingGameActivity.callback = call;
	}

	private void processLogin() {
		LenovoLog.debugTagged(TAG,
				"--StartLoginningGameActivity--processLogin type ="
						+ mStartGameType);
		LenovoLog.debug("LenovoLogin",
				"--setup5--StartLoginingGameActivity.processLogin--");
		// Cleared before each run so a leftover true cannot mark a local login as coming from the
		// apk.
		mbgetstfromapk = false;
		switch (mStartGameType) {
		case 1:// only one user
			startLoginProcess();
			break;
		case 2:// regist and login
			startRegisterAndLoginProcess();
			break;
		case 3:// find password
			startFindPassWordLoginProcess();
			break;
		case 4:
			new GetLoggedStTask(4)
					.execute();
			break;
		case 5:
			LenovoLog.debug(TAG, "processLogin START_GAME_APK_GETSTDATA =");
			new GetLoggedStTask(5)
					.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Fallback to the common login screen with the current name and password; the boolean argument
	 * is not read. finish removes this screen so back does not return to it.
	 */
	private void startCommonLoginActivity(boolean reg) {
		// The listener is passed on only when one is set, so the next screen receives the same
		// callback.
		if (StartLoginingGameActivity.callback != null) {
			PsLoginCommonActivity.setCallback(StartLoginingGameActivity.callback);
		}
		Intent intent = new Intent(this, PsLoginCommonActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.putExtra("rid", mRid);
		intent.putExtra("username", mNoName);
		intent.putExtra("password", mNoWord);
		startActivity(intent);
		finish();
	}

	/**
	 * Success rotates the stored names: the last "new" name becomes the "old" one, mNoName becomes
	 * "new", and the source flag records apk or local. The callback then fires once and is
	 * cleared, so a second call reports nothing.
	 */
	private void finishLogin(boolean bsuccess, String st) {
		LenovoLog.debug(TAG, "finishLogin bsuccess  =" + bsuccess);
		LenovoLog.debug(
				"LenovoLogin",
				"--setup7--finishLogin--bsuccess:" + bsuccess + "--st:" + (st != null)
						+ "--mUserName:" + mNoName);
		if (bsuccess) {
			String laname = AccountStore.getInstance().getAccountValue(this,
					"login_in_new_username");
			if (laname != null && !"".equalsIgnoreCase(laname)) {
				AccountStore.getInstance().saveAccountUserData(this,
						"login_in_old_username", laname);
			}
			AccountStore.getInstance().saveAccountUserData(this, "login_in_new_username",
					mNoName);
			if (mbgetstfromapk) {
				AccountStore.getInstance().saveAccountUserData(this,
						"login_in_username_from", "login_in_username_from_apk");
			} else {
				AccountStore.getInstance()
						.saveAccountUserData(this,
								"login_in_username_from",
								"login_in_username_from_local");
			}
			if (callback != null) {
				callback.onFinished(bsuccess, st);
				callback = null;
			}
		} else {
			if (TextUtils.isEmpty(st)) {
				LenovoLog.debug(TAG, "failed st====" + st);
			}
			if (StartLoginingGameActivity.callback != null) {
				PsLoginCommonActivity.setCallback(StartLoginingGameActivity.callback);
			}
			Intent intent = new Intent(this, PsLoginCommonActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			intent.putExtra("rid", mRid);
			intent.putExtra("username", mNoName);
			intent.putExtra("password", mNoWord);
			String errmsg = ErrorManager.getInstance().getErrorMessage();
			if (!TextUtils.isEmpty(errmsg)) {
				intent.putExtra("errmsg", errmsg);
			}
			startActivity(intent);
		}
		// Runs on both outcomes, so this screen never stays behind the next one.
		finish();
	}

	private void startLoginProcess() {
		LenovoLog.debug(TAG, "startLoginProcess");
		LenovoLog.debugTagged(TAG,
				"--StartLoginningGameActivity--startLoginProcess----");
		// Network login runs off the main thread; each outcome is posted back with runOnUiThread
		// because finishLogin starts activities and shows toasts.
		new Thread() {
			@Override
			public void run() {
				final long startTime = System.currentTimeMillis();
				LoginResultInfo info = NormalSingleUserAuthHelper.loginUser(
						StartLoginingGameActivity.this, mNoName, mNoWord, true,
						false, mRid);
				final String data = info.getResultData();
				LenovoLog.debug("LenovoLogin",
						"--setup6--NormalSingleUserAuthHelper.loginUser--getResultData:"
								+ data);
				// A result starting with "USS" is treated as an error code; anything else counts
				// as a successful login.
				if (data.substring(0, 3).equalsIgnoreCase("USS")) {
					if (SdkUtils.isEmail(mNoName)) {
						AnalyticsDataHelper.trackEventFail("lenovoid_login",
								"clk_login_n_email_r_f", data);
					} else {
						AnalyticsDataHelper.trackEventFail("lenovoid_login",
								"clk_login_n_phone_r_f", data);
					}
					StartLoginingGameActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LenovoLog
									.debugTagged(TAG,
											"---StartLoginingGameActivity--data = "
													+ data);
							if (data.equalsIgnoreCase("USS-0100")) {
								// Strips the five-character prefix, so "USS-0101" becomes "0101",
								// which ErrorManager turns into a message for finishLogin to
								// forward.
								String error = data.substring(5);
								ErrorManager.getInstance().loadMessage(error,
										StartLoginingGameActivity.this);
							} else if (data.equalsIgnoreCase("USS-0101")) {
								String error = data.substring(5);
								ErrorManager.getInstance().loadMessage(error,
										StartLoginingGameActivity.this);
								// Counts a failed password for this name; the manager's count then
								// chooses the warning shown on the third and fourth failure.
								UserAuthManager.getInstance()
										.addLoginFailTime(
												StartLoginingGameActivity.this,
												mNoName);
								int time = UserAuthManager.getInstance()
										.getLoginTime();
								if (time == 3) {
									ToastUtil
											.create(StartLoginingGameActivity.this,
													MessageLookup
															.getMessage(
																	StartLoginingGameActivity.this,
																	"lenovouser_password_fail_three"))
											.show();
								} else if (time == 4) {
									ToastUtil
											.create(StartLoginingGameActivity.this,
													MessageLookup
															.getMessage(
																	StartLoginingGameActivity.this,
																	"lenovouser_password_fail_four"))
											.show();
								}
							} else if (data.equalsIgnoreCase("USS-0103")) {
								String error = data.substring(5);
								ErrorManager.getInstance().loadMessage(error,
										StartLoginingGameActivity.this);
							} else if (data.equalsIgnoreCase("USS-0151")) {
								String error = data.substring(5);
								ErrorManager.getInstance().loadMessage(error,
										StartLoginingGameActivity.this);
								ToastUtil
										.create(StartLoginingGameActivity.this,
												MessageLookup
														.getMessage(
																StartLoginingGameActivity.this,
																"lenovouser_password_fail_five"))
										.show();
							} else if (data.equalsIgnoreCase("USS-0111")) {
								String error = data.substring(5);
								ErrorManager.getInstance().loadMessage(error,
										StartLoginingGameActivity.this);
							} else if (data.equalsIgnoreCase("USS-0105")) {
								String error = data.substring(5);
								ErrorManager.getInstance().loadMessage(error,
										StartLoginingGameActivity.this);
							} else if (data.equalsIgnoreCase("USS-0110")) {
								ToastUtil
										.makeText(StartLoginingGameActivity.this,
												StartLoginingGameActivity.this
														.getResources()
														.getString(
																ResourceLookup
																		.getIdentifier(
																				StartLoginingGameActivity.this,
																				"string",
																				"lenovouser_onekey_imeiinvalid")),
												0).show();
							} else if (data.equalsIgnoreCase("USS-0999")) {
								String error = data.substring(5);
								ErrorManager.getInstance().loadMessage(error,
										StartLoginingGameActivity.this);
							}

							// Reached for every error code, listed or not, and always reports
							// failure to the common login screen with an empty st.
							finishLogin(false, "");
						}
					});
				} else {
					// A successful login resets the failure count kept for this name.
					UserAuthManager.getInstance().clearLoginFailTime(
							StartLoginingGameActivity.this, mNoName);
					String newName = info.getUsername();
					if (newName != null && !newName.equals(mNoName)) {
						mNoName = newName;
					}
					LenovoLog.debugTagged(TAG, "Login success !");
					// Elapsed milliseconds are reported as whole seconds by integer division, so
					// 2500 ms is sent as 2.
					long loginTime = System.currentTimeMillis() - startTime;
					LenovoLog.debug(TAG, "loginTime:" + loginTime);

					AccountStore.getInstance()
							.saveLastAccount(
							StartLoginingGameActivity.this,
							mNoName);
					if (SdkUtils.isEmail(mNoName)) {
						AnalyticsDataHelper.trackEvent("lenovoid_login",
								"clk_login_n_email_r_s", mNoName, 1,
								new ParamMap());
						AnalyticsDataHelper.trackEvent("lenovoid_login",
								"clk_login_n_email_s_time", mNoName, (int) (loginTime / 1000),
								new ParamMap());
					} else {
						AnalyticsDataHelper.trackEvent("lenovoid_login",
								"clk_login_n_phone_r_s", mNoName, 1,
								new ParamMap());
						AnalyticsDataHelper
								.trackEvent("lenovoid_login",
										"clk_login_n_phone_s_time", mNoName,
										(int) (loginTime / 1000), new ParamMap());
					}
					// Without a realm no st can be requested, so the else branch only caches the
					// name and ends the flow as a failure.
					if (mRid != null) {
						AccountStore.getInstance().saveAccountUserData(
								StartLoginingGameActivity.this, "UserName", mNoName);

						// The extra st for PAY_RID is fetched first and its result is not read;
						// only the second call decides success.
						NormalSingleUserAuthHelper.newStData(
								StartLoginingGameActivity.this, PAY_RID,
								mNoName, mCallAppName, appPackageName,
								appSign);
						final String st = NormalSingleUserAuthHelper.newStData(
								StartLoginingGameActivity.this, mRid, mNoName,
								mCallAppName, appPackageName, appSign);
						// A returned st starting with "USS" is an error code, so the flow ends as
						// a failure and passes that code as st.
						if (st.substring(0, 3).equalsIgnoreCase("USS")) {
							if (SdkUtils.isEmail(mNoName)) {
								AnalyticsDataHelper
										.trackEventFail("lenovoid_login",
												"clk_login_n_email_s_st_r_f",
												st);
							} else {
								AnalyticsDataHelper
										.trackEventFail("lenovoid_login",
												"clk_login_n_phone_s_st_r_f",
												st);
							}
							StartLoginingGameActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finishLogin(false, st);
								}
							});
						} else {
							// Measured from the same startTime, so this time includes the login as
							// well as the st fetch.
							long fetchTime = System.currentTimeMillis()
									- startTime;
							LenovoLog.debug(TAG, "stTime:"
									+ fetchTime);
							AccountStore.getInstance().saveUserDataInternal(
									StartLoginingGameActivity.this,
									"LenovoUser", "UserName",
									mNoName, UserAuthHelper.getAccountByName(
											StartLoginingGameActivity.this,
											mNoName));
							if (SdkUtils.isEmail(mNoName)) {
								AnalyticsDataHelper.trackEvent("lenovoid_login",
										"clk_login_n_email_s_st_r_s", mNoName, 1,
										new ParamMap());
								AnalyticsDataHelper
										.trackEvent("lenovoid_login",
												"clk_login_n_email_s_st_s_time",
												mNoName,
												(int) (fetchTime / 1000),
												new ParamMap());
							} else {
								AnalyticsDataHelper.trackEvent("lenovoid_login",
										"clk_login_n_phone_s_st_r_s", mNoName, 1,
										new ParamMap());
								AnalyticsDataHelper
										.trackEvent("lenovoid_login",
												"clk_login_n_phone_s_st_s_time",
												mNoName,
												(int) (fetchTime / 1000),
												new ParamMap());
							}
							StartLoginingGameActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finishLogin(true, st);
								}
							});
						}
					} else {
						AccountStore.getInstance().saveUserDataInternal(
								StartLoginingGameActivity.this,
								"DataCache", "UserName", mNoName,
								null);
						StartLoginingGameActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finishLogin(false, null);
							}
						});
					}

				}
			}
		}.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Codes 100 and 101 differ only in the mode passed to Onekey, "auto" or "onekey"; any
		// other code goes to the superclass.
		switch (requestCode) {
		case 100:
			// An empty grantResults array, as Android returns when the request is interrupted,
			// counts as a denial.
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				LenovoLog.error(TAG, "get permission true");
				onekey = new Onekey(this, mHandler, mNoName, mNoWord,
						ONEKEY_TIMEOUT, mRid, "auto",
						appPackageName, appSign);
				if (onekey != null) {
					onekey.start(true);
				}
				LenovoLog
						.debug(TAG,
								"---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---4");
			} else {
				LenovoLog
						.debug(TAG,
								"---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---5");
				LenovoLog.error(TAG, "get permission false");
				// Tells the user the quick login needs SMS permissions, then falls back to the
				// common screen.
				ToastUtil
						.makeText(this,
								"快速登录需要短信相关权限，您尚未开启！",
								0).show();
				startCommonRegisterLoginActivity();
			}
			break;
		case 101:
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				LenovoLog.error(TAG, "get permission true");
				onekey = new Onekey(this, mHandler, mNoName, mNoWord,
						ONEKEY_TIMEOUT, mRid, "onekey",
						appPackageName, appSign);
				if (onekey != null) {
					onekey.start(true);
				}
			} else {
				LenovoLog.error(TAG, "get permission false");
				ToastUtil
						.makeText(this,
								"快速登录需要短信相关权限，您尚未开启！",
								0).show();
				startCommonRegisterLoginActivity();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Unlike startCommonLoginActivity, this passes the app id from metadata as "rid" instead of
	 * mRid, and it sends no credentials.
	 */
	private void startCommonRegisterLoginActivity() {
		PsLoginCommonActivity.setCallback(callback);
		Intent intent = new Intent(this, PsLoginCommonActivity.class);
		intent.putExtra("rid", getAppID(this));

		startActivity(intent);
		finish();
	}

	/**
	 * Tries the current metadata key, then the older one; if both are missing or empty it throws,
	 * which ends the activity with a crash.
	 */
	private static String getAppID(Context context) {
		String api = SdkUtils.getMetaData(GAME_APPID, context);
		if (!TextUtils.isEmpty(api)) {
			return api;
		}

		api = SdkUtils.getMetaData(OLD_REALMID, context);
		if (!TextUtils.isEmpty(api)) {
			return api;
		}

		throw new RuntimeException("cannot get appid in LenovoGameApi!");
	}

	/**
	 * Receives Onekey progress; an arg1 of 1 marks the automatic mode and only changes the
	 * analytics event names.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Onekey.ONEKEY_SHOWNOTIFICATION:
				// nothing to do for this state
				break;
			case Onekey.ONEKEY_LOGIN:
				// nothing to do for this state
				break;
			// On timeout Onekey is stopped before the fallback so it sends no more messages to a
			// finishing activity.
			case Onekey.ONEKEY_TIMEOUT:// query sms timed out
				if (msg.arg1 == 1) {
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"clk_login_onekey_query_sms_timeout_auto");
				} else {
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"clk_login_onekey_query_sms_timeout");
				}
				onekey.stop();
				startCommonLoginActivity(true);

				break;
			case Onekey.ONEKEY_LOGIN_SUCCESS:

				// Only records the name and analytics; the final result arrives later with
				// ONEKEY_SUCCESS, which carries the st.
				mNoName = (String) msg.obj;
				if (msg.arg1 == 1) {
					AnalyticsDataHelper.trackEvent(
							"lenovoid_login",
							"clk_login_onekey_auto_r_s",
							mNoName, 1, new ParamMap());
				} else {
					AnalyticsDataHelper.trackEvent(
							"lenovoid_login",
							"clk_login_onekey_r_s",
							mNoName, 1, new ParamMap());
				}
				break;
			case Onekey.ONEKEY_LOGIN_FAILED:
				String errorCode = (String) msg.obj;
				if (msg.arg1 == 1) {
					AnalyticsDataHelper.trackEventFail(
							"lenovoid_login",
							"clk_login_onekey_auto_r_f",
							errorCode);
				} else {
					AnalyticsDataHelper.trackEventFail(
							"lenovoid_login",
							"clk_login_onekey_r_f",
							errorCode);
				}
				startCommonLoginActivity(true);

				break;
			case Onekey.ONEKEY_REG:
				if (msg.arg1 == 1) {
					AnalyticsDataHelper.trackEvent("lenovoid_signup",
							"clk_signup_onekey_auto_r_s");
				} else {
					AnalyticsDataHelper.trackEvent("lenovoid_signup",
							"clk_signup_onekey_r_s");
				}
				break;
			case Onekey.ONEKEY_SUCCESS:// logged in, st fetched
				 {
					 // The result carries both the account name and the st; mNoName is updated
					 // first so finishLogin saves the Onekey account.
					 Onekey.Result logObj = (Onekey.Result) msg.obj;
					 mNoName = logObj.username;
					 if (logObj.st == null) {
						 if (msg.arg1 == 1) {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_login",
										"clk_login_onekey_auto_st_r_f");
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_login",
										"clk_login_onekey_st_r_f");
							}
					 }else {
							if (msg.arg1 == 1) {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_login",
										"clk_login_onekey_auto_st_r_s");
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_login",
										"clk_login_onekey_st_r_s");
							}
						}
					 
					 // A null st is reported as failure, as in the other flows.
					 finishLogin(logObj.st != null, logObj.st);
				 }
				break;
			case Onekey.ONEKEY_FAILED:// login failed
				String failReason = (String) msg.obj;
				if (msg.arg1 == 1) {
					AnalyticsDataHelper.trackEventFail(
							"lenovoid_login",
							"clk_login_onekey_auto_st_r_f",
							failReason);
				} else {
					AnalyticsDataHelper.trackEventFail(
							"lenovoid_login",
							"clk_login_onekey_st_r_f",
							failReason);
				}

				startCommonLoginActivity(true);
				break;
			// Switches the progress text to the loginning message once Onekey starts fetching the
			// st.
			case Onekey.ONEKEY_START_GETSTDATA:
				if (mProgressTv != null) {
					mProgressTv

					.setText(StartLoginingGameActivity.this
							.getString(ResourceLookup
									.getIdentifierRaw(
											StartLoginingGameActivity.this,
											"string",
											"com_lenovo_lsf_string_game_loginning")));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns a "USS" code into a localized message stored in ErrorManager, which finishLogin's
	 * failure path reads; "USS-0110" and "USS-0999" show a toast instead, and any other code is
	 * ignored.
	 */
	private void handleOnekeyErrorMessage(String data) {
		if (data.substring(0, 3).equalsIgnoreCase("USS")) {
			if (data.equalsIgnoreCase("USS-0100")) {
				String error = getString(ResourceLookup.getIdentifier(this,
						"string", "lenovouser_login_error7"));
				ErrorManager.getInstance().setError("", error);
			} else if (data.equalsIgnoreCase("USS-0101")) {
				String error = getString(ResourceLookup.getIdentifier(this,
						"string", "login_password_error"));
				ErrorManager.getInstance().setError("", error);
			} else if (data.equalsIgnoreCase("USS-0103")) {
				String error = getString(ResourceLookup.getIdentifier(this,
						"string", "lenovouser_login_error1"));
				ErrorManager.getInstance().setError("", error);
			} else if (data.equalsIgnoreCase("USS-0151")) {
				String error = getString(ResourceLookup.getIdentifier(this,
						"string", "lenovouser_login_error6"));
				ErrorManager.getInstance().setError("", error);
			} else if (data.equalsIgnoreCase("USS-0111")) {
				String error = getString(ResourceLookup.getIdentifier(this,
						"string", "lenovouser_login_error8"));
				ErrorManager.getInstance().setError("", error);
			} else if (data.equalsIgnoreCase("USS-0105")) {
				String error = getString(ResourceLookup.getIdentifier(this,
						"string", "lenovouser_login_error3"));
				ErrorManager.getInstance().setError("", error);
			} else if (data.equalsIgnoreCase("USS-0110")) {

				ToastUtil
						.makeText(this,
								getString(ResourceLookup.getIdentifier(this,
										"string", "lenovouser_onekey_imeiinvalid")),
								0).show();
			} else if (data.equalsIgnoreCase("USS-0999")) {

				ToastUtil
						.makeText(this,
								getString(ResourceLookup.getIdentifier(this,
										"string", "psauthen_text20")),
								0).show();
			}
		}
	}

	/**
	 * Area code comes from a string resource, so it follows the build's resources, not the entered
	 * number.
	 */
	private String getPhoneAreaCode() {
		return this
				.getString(ResourceLookup.getIdentifierRaw(this, "string",
						"com_lenovo_lsf_phone_area_code"));
	}

	/**
	 * Runs at most once per activity; the verification code and area code are passed along with
	 * the phone number.
	 */
	private void startRegisterAndLoginProcess() {
		LenovoLog.debug(TAG, "startRegisterAndLoginProcess");
		if (registTask == null) {
			registTask = new RegistAndLoginTask();
			registTask.registWithPhone(mNoName, mVerifyCode, getPhoneAreaCode());
		}
	}

	private void startFindPassWordLoginProcess() {
		LenovoLog.debug(TAG, "startFindPassWordLoginProcess");
		if (mFindPwSt == null) {
			mFindPwSt = new FindPassWordAndGetStTask();
			mFindPwSt.execute();
		}
	}

	/**
	 * Reports through onPostExecute on the main thread; loginSt is written in doInBackground and
	 * read there, which AsyncTask makes visible across the two threads.
	 */
	private class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean> {
		private String loginSt;

		protected void registWithPhone(final String phone,
				final String verifyCode, final String areaCode) {
			LenovoLog.debug("regist with phone:" + phone);
			execute(phone, verifyCode, areaCode);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			LenovoLog.debug("regist start");
			boolean ret = false;
			// Only the phone number is read from the parameters; it is used as the account name
			// for both st requests.
			String phoneNumber = params[0];
			if (mRid == null) {
				return false;
			}

			// As in the other paths, the PAY_RID st is requested first and only the mRid result
			// decides the outcome.
			NormalSingleUserAuth.getStData(
					StartLoginingGameActivity.this, PAY_RID, phoneNumber,
					null, true, null, null);
			loginSt = NormalSingleUserAuth.getStData(
					StartLoginingGameActivity.this, mRid, phoneNumber, null,
					true, null, null);
			if (loginSt != null) {
				AnalyticsDataHelper.trackEvent(
						"lenovoid_signup",
						"clk_signup_phone_st_r_s");
				ret = true;
			}else{
				AnalyticsDataHelper.trackEvent(
						"lenovoid_signup",
						"clk_signup_phone_st_r_f");
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LenovoLog.debug("regist end");
			// A false result or a null st both count as failure, which opens the common login
			// screen.
			if (!result || loginSt == null) {
				finishLogin(false, loginSt);
			} else {
				finishLogin(true, loginSt);
			}
		}
	}

	/**
	 * After a password reset, logs in with the new password and then fetches an st; failure at
	 * either step ends in finishLogin(false, ...).
	 */
	private class FindPassWordAndGetStTask extends
			AsyncTask<String, Boolean, Boolean> {
		private String loginSt;

		@Override
		protected Boolean doInBackground(final String... params) {
			LenovoLog.debug("get st started");
			boolean ret = false;

			if (mRid != null) {

				LoginResultInfo info = NormalSingleUserAuthHelper.loginUser(
						StartLoginingGameActivity.this, mNoName, mNoWord, true,
						false, mRid);
				// errFlag marks a failed login; the result data, an error code, goes to analytics
				// only.
				if (!info.errFlag) {
					AnalyticsDataHelper.trackEvent(
							"lenovoid_findPwd",
							"clk_find_pwd_login_r_s");
					String newName = info.getUsername();
					// The server's form of the name replaces mNoName before the st requests, so
					// the st is fetched for that name.
					if (newName != null && !newName.equals(mNoName)) {
						mNoName = newName;
					}
					NormalSingleUserAuth.getStData(
							StartLoginingGameActivity.this, PAY_RID,
							mNoName, mCallAppName, true,
							appPackageName, appSign);
					loginSt = NormalSingleUserAuth.getStData(
							StartLoginingGameActivity.this, mRid, mNoName,
							mCallAppName, true, appPackageName, appSign);
					if (loginSt != null) {
						AnalyticsDataHelper.trackEvent(
								"lenovoid_findPwd",
								"clk_find_pwd_st_r_s");
						ret = true;
					} else {
						AnalyticsDataHelper.trackEvent(
								"lenovoid_findPwd",
								"clk_find_pwd_st_r_f");
					}
				} else {

					AnalyticsDataHelper.trackEventFail(
							"lenovoid_findPwd",
							"clk_find_pwd_login_r_f",
							info.getResultData());
				}

			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result || loginSt == null) {
				finishLogin(false, loginSt);
			} else {
				finishLogin(true, loginSt);
			}

		}
	}

	/**
	 * Fetches an st for an account already signed in, without a password: type 4 uses
	 * NormalSingleUserAuth, type 5 uses SSOSingleUserAuth.
	 */
	private class GetLoggedStTask extends
			AsyncTask<String, Boolean, Boolean> {
		private String loginSt;
		private int mType;

		GetLoggedStTask(final int type) {
			mType = type;
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			LenovoLog.debug("get GetLoggedStTask started");
			LenovoLog.debug("LenovoLogin",
					"--setup6--AsyncTask.GetLoggedStTask--");
			boolean ret = false;

			if (mRid != null) {
				
				// Any type other than 4 or 5 leaves ret false, so the task falls back to the
				// common login screen.
				if (mType == 4) {
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"getst_cache");
					LenovoLog
							.debugTagged(
									TAG,
									"--StartLoginningGameActivity  getStData----mUserName : "
											+ mNoName);
					NormalSingleUserAuth.getStData(
							StartLoginingGameActivity.this, PAY_RID,
							mNoName, mCallAppName, true,
							appPackageName, appSign);
					loginSt = NormalSingleUserAuth.getStData(
							StartLoginingGameActivity.this, mRid, mNoName,
							mCallAppName, true, appPackageName, appSign);
					LenovoLog.debug("get GetLoggedStTask st=" + (loginSt != null));
					LenovoLog.debug("LenovoLogin",
							"--setup6--NormalSingleUserAuth.getStData:--"+ (loginSt != null));
					if (loginSt != null) {
						ret = true;
					}
				} else if (mType == 5) {
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"getst_cache_apk");
					SSOSingleUserAuth.syncGetStData(
							StartLoginingGameActivity.this, PAY_RID,
							mNoName, true);
					loginSt = SSOSingleUserAuth
							.syncGetStData(StartLoginingGameActivity.this,
									mRid, mNoName, true);
					LenovoLog.debug("LenovoLogin",
							"--setup6--SSOSingleUserAuth.syncGetStData:--"+ (loginSt != null));
					if (loginSt != null) {
						ret = true;
						// Set on the background thread and read in finishLogin after
						// onPostExecute, which marks the stored source as apk.
						mbgetstfromapk = true;
					}
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			LenovoLog.debug("get GetLoggedStTask result=" + result
					+ "==loginSt=" + (loginSt != null));
			LenovoLog.debug("LenovoLogin",
					"--setup7--AsyncTask.GetLoggedStTask.onPostExecute:--"+ result+"--loginSt:"+(loginSt != null));
			// On failure no error message is forwarded, because startCommonLoginActivity only
			// passes the name and password.
			if (!result || loginSt == null) {
				if (mType == 5) {
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"getst_cache_apk_r_f");
				}else{
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"getst_cache_r_f");
				}
				startCommonLoginActivity(false);
			} else {
				if (mType == 5) {
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"getst_cache_apk_r_s");
				}else{
					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"getst_cache_r_s");
				}
				// Records the account as logged in before finishLogin rotates the stored names and
				// fires the callback.
				NormalSingleUserAuthHelper.setLoginUsername(
						StartLoginingGameActivity.this, mNoName);
				AccountStore.getInstance()
						.saveLastAccount(
						StartLoginingGameActivity.this,
						mNoName);
				finishLogin(true, loginSt);
			}
		}
	}
}
