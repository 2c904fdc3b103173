/*
 * Second step of password recovery: it shows where the code was sent, lets the user type the code
 * and a new password, and submits them to the server. A Timer-driven CountTask counts down 60
 * seconds on its own thread and posts each tick to handler, which updates the resend label on the
 * UI thread and turns it back into a clickable link when the count ends. Resending runs
 * GetCaptchTask, which restarts the countdown. Submitting runs ModifyPasswordTask, which on
 * "10000" passes the account, new password and static callback to StartLoginingGameActivity.
 * bIsRunningTask is set while either task runs and makes back presses do nothing.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.InputChecker;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 验证码和新密码的显示注册。
 */
public class FindPasswordConfirmActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btn_findpwd_confirm_ok_and_login;
	
	private TextView tv_findpwd_confirm_account_type;
	private TextView tv_findpwd_confirm_account;
	private TextView tv_findpwd_confirm_reget_code;
	private TextView tv_find_pwd_confirm_error_tip;
	private ImageView iv_findpwd_confirm_visible_password;
	private EditText et_findpwd_confirm_verify_code;
	private EditText et_findpwd_confirm_new_password;
	
	/**
	 * account comes from the "findpwdAccount" extra. captcha and newPassword are captured in
	 * onClick and then read by ModifyPasswordTask on its background thread.
	 */
	private String account;
	private String captcha;
	private String newPassword;
	private String rid;
	
	private GetCaptchTask getCaptchaTask;
	private ModifyPasswordTask modifyPasswordTask;
	
	private boolean isPasswordVisibal = false;			///  密码是否现状，初始化为false
	/**
	 * startCount creates timer and countTask, and CountTask nulls both when the count runs out, so
	 * the next startCount builds fresh ones.
	 */
	private Timer timer;
	private CountTask countTask;
	/**
	 * Seconds left on the resend countdown; CountTask resets it to 60 when it ends.
	 */
	private int count = 60;
	private static OnAuthenListener callback;
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a restored instance is not reused
		if (savedInstanceState != null) {
			finish();
			return;
		}
		AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
				"show_captcha_comfire_dailog");
		setContentView(ResourceLookup.getIdentifierRaw(this, "layout", "com_lenovo_lsf_activity_findpwd_confirm"));
		setFinishOnTouchOutside(false);
		rid = getIntent().getStringExtra("rid");
		initViews();
		setAccountComment();
		setClickListener();
		// The first code was requested by the previous screen, so the resend link starts disabled
		// for the countdown.
		startCount();
	}
	
	public static void setCallback(OnAuthenListener callback) {

		FindPasswordConfirmActivity.callback = callback;
	}
	
	/**
	 * An account containing "@" is shown as it is, under the mailbox label. Any other account is
	 * treated as a phone number and split into groups of 3, 4 and 4; for example "12345678901"
	 * becomes "123 4567 8901". This branch needs at least 11 characters, and characters past the
	 * eleventh are not shown.
	 */
	private void setAccountComment() {
		account = getIntent().getStringExtra("findpwdAccount");
		if (account.contains("@")) {
			tv_findpwd_confirm_account_type.setText(getString(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_verifyemail_sendto_mailbox")));
			tv_findpwd_confirm_account.setText(account);
		} else {
			tv_findpwd_confirm_account_type.setText(getString(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_verifysms_sendto_phone")));
			String formatAccount = String.format("%s %s %s", 
												 account.substring(0, 3), 
												 account.substring(3, 7),
												 account.substring(7, 11)
												  );
			tv_findpwd_confirm_account.setText(formatAccount);
		}
	}
		
	/**
	 * Disables the resend link and schedules countTask with no delay and a 1000 ms period, so the
	 * first tick comes immediately.
	 */
	private void startCount() {
		
		tv_findpwd_confirm_reget_code.setEnabled(false);
		tv_findpwd_confirm_reget_code.setClickable(false);
		if (timer == null) {
			timer = new Timer();
		}
		if (countTask == null) {
			countTask = new CountTask();
		}
		timer.schedule(countTask, 0, 1000);
	}
	
	private void getCaptchaFromServer() {
		if (getCaptchaTask == null) {
			getCaptchaTask = new GetCaptchTask();
			getCaptchaTask.execute();
		}
	}
	
	private void modifyPassword() {
		if (modifyPasswordTask == null) {
			modifyPasswordTask = new ModifyPasswordTask();	
		}
		modifyPasswordTask.execute();
	}
	
	private void setClickListener() {
		btn_findpwd_confirm_ok_and_login.setOnClickListener(this);
		tv_findpwd_confirm_reget_code.setOnClickListener(this);	
		iv_findpwd_confirm_visible_password.setOnClickListener(this);
	}
	
	private void initViews() {
		iv_findpwd_confirm_visible_password = (ImageView) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "iv_findpwd_confirm_visible_password"));
		tv_find_pwd_confirm_error_tip = (TextView) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "tv_find_pwd_confirm_error_tip"));
		tv_findpwd_confirm_account = (TextView) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "tv_findpwd_confirm_account"));
		tv_findpwd_confirm_account_type = (TextView) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "tv_findpwd_confirm_account_type"));
		tv_findpwd_confirm_reget_code = (TextView) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "tv_findpwd_confirm_reget_code"));
		et_findpwd_confirm_verify_code = (EditText) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "et_findpwd_confirm_verify_code"));
		et_findpwd_confirm_new_password = (EditText) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "et_findpwd_confirm_new_password"));
		btn_findpwd_confirm_ok_and_login = (Button) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "btn_findpwd_confirm_ok_and_login"));
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * Runs on the Timer thread, so it only changes count and posts to handler; it never touches
	 * views. Starting from 60, the first tick shows 59 and the sixtieth shows 0. The next tick
	 * resets count to 60, cancels the task, drops the timer reference and sends message 1, which
	 * re-enables resend about 60 seconds after the start.
	 */
	private class CountTask extends TimerTask {
		@Override
		public void run() {
			if (count > 0) {
				count--;
				handler.sendEmptyMessage(0);
			} else {
				count = 60;
				countTask.cancel();
				countTask = null;
				timer = null;
				handler.sendEmptyMessage(1);
			}
		}
		
	}
	
	/**
	 * True while GetCaptchTask or ModifyPasswordTask runs. onBackPressed ignores the back key
	 * during that time.
	 */
	private boolean bIsRunningTask = false;
	
	/**
	 * Receives the countdown messages on the thread that created the activity. Message 0 shows the
	 * seconds left in grey and keeps the link disabled; any other message shows the resend text in
	 * green and enables the link.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String contentDesc = getString(ResourceLookup.getIdentifierRaw(
								             FindPasswordConfirmActivity.this, 
								             "string", 
								             "com_lenovo_lsf_string_second_text"));
				tv_findpwd_confirm_reget_code.setText(count + contentDesc);
				tv_findpwd_confirm_reget_code.setTextColor(Color.parseColor("#d1d1d1"));
				tv_findpwd_confirm_reget_code.setClickable(false);
				tv_findpwd_confirm_reget_code.setEnabled(false);
			} else {
				String contentDesc = getString(ResourceLookup.getIdentifierRaw(
								             FindPasswordConfirmActivity.this, 
								             "string", 
								             "com_lenovo_lsf_registersuccess_string_resend"));
				tv_findpwd_confirm_reget_code.setText(contentDesc);
				tv_findpwd_confirm_reget_code.setTextColor(Color.parseColor("#60b43c"));
				tv_findpwd_confirm_reget_code.setClickable(true);
				tv_findpwd_confirm_reget_code.setEnabled(true);
			}
		}
	};
	
	/**
	 * Makes the tip visible if it was INVISIBLE, then shows the given string resource.
	 */
	private void showErrorTip(int stringId) {
		if (tv_find_pwd_confirm_error_tip.getVisibility() == View.INVISIBLE) {
			tv_find_pwd_confirm_error_tip.setVisibility(View.VISIBLE);
		}
		tv_find_pwd_confirm_error_tip.setText(stringId);
	}
	/**
	 * Static, so the 500 ms window is shared by every instance of this screen.
	 */
	private static long lastClickTime;
    /**
     * A click counts as a double click when it comes less than 500 ms after the last accepted
     * click. Rejected clicks do not move lastClickTime. For example, with clicks at 1000, 1300 and
     * 1600 ms, the first is accepted, the second is rejected (300 ms later), and the third is
     * accepted (600 ms after the first).
     */
    public static boolean isFastDoubleClick() {  
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;  
        if (timeD < 500) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;  
    } 
	@Override
	public void onClick(View v) {
		// The guard applies to every click on this screen, including the password visibility
		// toggle.
		if (isFastDoubleClick()) {
	        return;   
	    } 
		int id = v.getId();
		if (id == ResourceLookup.getIdentifierRaw(this, "id", "btn_findpwd_confirm_ok_and_login")) {
			tv_find_pwd_confirm_error_tip.setText("");
			captcha = et_findpwd_confirm_verify_code.getText().toString().trim();
			// The password is not trimmed, unlike the code, so spaces count and make the pattern
			// check below fail.
			newPassword = et_findpwd_confirm_new_password.getText().toString();
			
			if (TextUtils.isEmpty(captcha)) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_captcha_is_empty"));
				return;
			} 
			
			if (TextUtils.isEmpty(newPassword)) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_password_is_empty"));
				return;
			}
			
			if (InputChecker.isCaptchaValid(captcha) == false) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
				return;
			}
			// The password must be 8 to 20 characters, each a letter, digit, underscore or hyphen.
			// For example, "abc-1234" passes and "abc123" fails because it is only 6 characters.
			if (!Pattern.compile("^[\\w-]{8,20}$").matcher(newPassword).matches()) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
				return;
			} 
			
			if (!NetworkUtil.isNetworkAvailable(FindPasswordConfirmActivity.this)) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string",
						"com_lenovo_lsf_string_no_net_work"));
				return;
			}
			
			AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
					"modify_password_by_captcha");
			modifyPassword();
		} else if (id == ResourceLookup.getIdentifierRaw(this, "id", "tv_findpwd_confirm_reget_code")) {
			AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
					"get_captcha_again");
			getCaptchaFromServer();
		} else if (id == ResourceLookup.getIdentifierRaw(this, "id", "iv_findpwd_confirm_visible_password")) {
			// Toggles between plain and masked display, swaps the icon to match, then flips the
			// flag and keeps the cursor at the end.
			if (isPasswordVisibal == false) {
				et_findpwd_confirm_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceLookup.getIdentifier(this, "drawable", "password_visible_icon"));
			} else {
				et_findpwd_confirm_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceLookup.getIdentifier(this, "drawable", "password_invisible_icon"));
			}
			isPasswordVisibal = !isPasswordVisibal;
			et_findpwd_confirm_new_password.setSelection(et_findpwd_confirm_new_password.length());
		} 
	}
	
	@Override
	public void onBackPressed() {
		if (!bIsRunningTask) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Makes the same request as the first screen. Whatever the result, the countdown restarts, so
	 * resend stays disabled for another 60 seconds; failures also show a tip.
	 */
	private class GetCaptchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result  = LenovoIdServerApi.getVerifyCode(FindPasswordConfirmActivity.this, 
													 account, 
													 2, 
													 "+86",
													 null);
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			bIsRunningTask = true;
		}
		
		@Override
		protected void onPostExecute(String result) {
			getCaptchaTask = null;
			startCount();
			if ("10000".equals(result)) {
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
						"get_captcha_success");
			} else if ("0135".equals(result)){
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
						"get_captcha_fail_param");
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
			} else {
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
						"get_captcha_fail_other");
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_failed_get_captcha"));
			}
			bIsRunningTask = false;
		}
		
	}
	
	
	
	/**
	 * Sends the account, type 2, the code, the new password and "+86". The submit button stays
	 * disabled and back presses are ignored until onPostExecute.
	 */
	@SuppressLint("NewApi") 
	private class ModifyPasswordTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = LenovoIdServerApi.modifyPassword(FindPasswordConfirmActivity.this, 
												account, 
												2, 
												captcha, 
												newPassword,
												"+86");
			return result;
		} 
		
		@Override
		protected void onPreExecute() {
			btn_findpwd_confirm_ok_and_login.setEnabled(false);
			bIsRunningTask = true;
		}
		
		@Override
		protected void onPostExecute(String result) {
			LenovoLog.info("test", "===ModifyPasswordTask onPostExecute===" + result);
			btn_findpwd_confirm_ok_and_login.setEnabled(true);
			modifyPasswordTask = null;
			// A null or empty result shows the server error tip. A code other than the four
			// handled here shows no tip, but the button is still re-enabled and bIsRunningTask
			// cleared.
			if (result != null && !result.isEmpty()) {
				if ("10000".equals(result)) {
					AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
							"clk_find_pwd_r_s");
					// 自动登录。
					if (FindPasswordConfirmActivity.callback != null)  {
						StartLoginingGameActivity.setCallback(FindPasswordConfirmActivity.callback);
					}
					// The new credentials, the rid and startgametype 3 go to
					// StartLoginingGameActivity. closeAllActivity is called after that activity is
					// started.
					Intent intent = new Intent(
							FindPasswordConfirmActivity.this,
							StartLoginingGameActivity.class);
					intent.putExtra("rid", rid);
					intent.putExtra("username", account);
					intent.putExtra("password", newPassword);
					Bundle b = new Bundle();
					b.putInt("startgametype", 3);
					intent.putExtras(b);
					startActivity(intent);
					closeAllActivity();
				} else if ("0140".equals(result)){
					AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
							"fail_wrong_captcha");
					showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_wrong_captcha"));
				} else if ("0135".equals(result)){
					AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
							"fail_invalid_param");
					showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
				} else if ("0170".equals(result)){
					AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
							"fail_invalid_param");
					showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
				}	
			} else {
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_wrong_server"));
			}
			bIsRunningTask = false;
		}
	}
	
	@Override
	public String getCustomTitle() {
		return getString(ResourceLookup.getIdentifierRaw(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_login_common_findpassword"));
	}

}
