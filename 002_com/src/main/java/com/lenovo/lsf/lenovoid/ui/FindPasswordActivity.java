/*
 * First step of password recovery: it takes an account from the user, checks it locally and then
 * with the server, asks the server to send a verification code, and on success opens
 * FindPasswordConfirmActivity. A click on the next button runs the local checks in onClick and
 * then CheckIsCanUseTask. A result of 0 from that task chains into GetCaptchTask, whose "10000"
 * result calls goToNext. Both tasks share the account field and the next button, which is disabled
 * when the account check starts and stays disabled until one of the tasks finishes. The static
 * callback is handed on to the next screen before that screen starts.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.InputChecker;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

/**
 * 找回密码 第一步：输入账号，获取验证码。
 */
@SuppressLint("NewApi")
public class FindPasswordActivity extends BaseActivity
			implements View.OnClickListener {
	
	private Button btn_findpwd_next;
	private EditText et_findpwd_account;
	/**
	 * Trimmed account text from the last accepted click, or the prefilled account from the intent.
	 * GetCaptchTask reads it in the background and goToNext passes it on.
	 */
	private String account;
	
	/**
	 * Each task field is non-null only while its task runs. The starter methods skip creating a
	 * task while the field is set, and onPostExecute clears it, so at most one of each kind runs
	 * at a time.
	 */
	private GetCaptchTask getCaptchTask;
	private CheckIsCanUseTask checkIsCanUseTask;
	
	/**
	 * Static, so it can be set before the activity exists and outlives any one instance. goToNext
	 * forwards it to FindPasswordConfirmActivity.
	 */
	private static OnAuthenListener callback;
	
	private TextView tv_find_pwd_error_tip;
	
	/**
	 * Value of the "rid" extra, passed unchanged to the next screen.
	 */
	private String mRid;
	private final int CODE_FOR_READ_SMS = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a restored instance is not reused
		if (savedInstanceState != null) {
			finish();
			return;
		}

		setContentView(ResourceLookup.getIdentifierRaw(this, "layout", "com_lenovo_lsf_activity_find_password"));
		setFinishOnTouchOutside(false);
		mRid = getIntent().getStringExtra("rid"); 
		initViews();
		setClickListener();
		account = getIntent().getStringExtra("current_account");
		et_findpwd_account.setText(account);
		// Moves the cursor after the prefilled account. This is skipped when the account is null
		// or empty.
		if (!TextUtils.isEmpty(account)) {
			et_findpwd_account.setSelection(et_findpwd_account.length());
		}
	}
	private void initViews() {
		btn_findpwd_next = (Button) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "btn_findpwd_next"));
		et_findpwd_account =  (EditText) findViewById(ResourceLookup.getIdentifierRaw(this, "id", "et_findpwd_account"));
		tv_find_pwd_error_tip = (TextView) findViewById(ResourceLookup.getIdentifierRaw(this, "id",
				"tv_find_pwd_error_tip"));
	}
	
	private void setClickListener() {
		btn_findpwd_next.setOnClickListener(this);
	}
	
	/**
	 * Makes the tip visible if it was INVISIBLE, then shows the given string resource. A tip set
	 * to GONE stays hidden.
	 */
	private void showErrorTip(int stringId) {
		if (tv_find_pwd_error_tip.getVisibility() == View.INVISIBLE) {
			tv_find_pwd_error_tip.setVisibility(View.VISIBLE);
		}
		tv_find_pwd_error_tip.setText(stringId);
	}
	
	@TargetApi(23)
	private void goToNext(String account) {
		if (callback != null) {
			FindPasswordConfirmActivity.setCallback(callback);
		}
		Intent intent = new Intent(FindPasswordActivity.this, FindPasswordConfirmActivity.class);
		intent.putExtra("findpwdAccount", account);
		intent.putExtra("rid", mRid);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1
				&& resultCode == 2) {
			finish();
		}
	}
	public static void setCallback(OnAuthenListener callback) {

		FindPasswordActivity.callback = callback;
	}
	
	private void getCaptchaMessageFromServer() {
		if (getCaptchTask == null) {
			getCaptchTask = new GetCaptchTask();
			getCaptchTask.execute();
		}
	}

	private void checkAccountValidate() {
		if (checkIsCanUseTask == null) {
			checkIsCanUseTask = new CheckIsCanUseTask();
			checkIsCanUseTask.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order (empty, pattern, network), and each shows its own tip and stops.
		// Only when all of them pass is the tip cleared and the server account check started.
		if (v.getId() == ResourceLookup.getIdentifierRaw(this, "id", "btn_findpwd_next")) {
			account = et_findpwd_account.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_account_is_empty"));
				return;
			}

			if (!InputChecker.isAccountValid(account)) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_account_pattern_is_wrong"));
				return;
			}
			
			if (!NetworkUtil.isNetworkAvailable(this)) {
				showErrorTip(ResourceLookup.getIdentifierRaw(this, "string",
								"com_lenovo_lsf_string_no_net_work"));
				return;
			}
			
			if (NetworkUtil.isNetworkAvailable(FindPasswordActivity.this)) {
				tv_find_pwd_error_tip.setText("");
				checkAccountValidate();
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd");
			} else {
				showErrorTip(ResourceLookup.getIdentifier(FindPasswordActivity.this,"string", 
								"lenovouser_login_networkfailure"));
			}

		}
	}
	
	
	/**
	 * Requests a code for the account with type 2 and prefix "+86" off the UI thread. The returned
	 * code string picks the branch in onPostExecute.
	 */
	private class GetCaptchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result  = LenovoIdServerApi.getVerifyCode(FindPasswordActivity.this,
													 account, 
													 2, 
													 "+86",
													 null);
			return result;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// The button was disabled by CheckIsCanUseTask and is turned back on here whatever the
			// result, unless the activity is finishing.
			if (!FindPasswordActivity.this.isFinishing()) {
				btn_findpwd_next.setEnabled(true);
			}
			getCaptchTask = null;
			// The known string is the receiver of equals, so a null result does not throw; a
			// null, empty or partial result takes the generic failure branch. Only the exact
			// text "10000" counts as success.
			if ("10000".equals(result)) {
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_success");
				goToNext(account);
			} else if ("0135".equals(result)){
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_fail_param");
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
			} else {
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_fail_other");
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordActivity.this, "string", "com_lenovo_lsf_string_failed_get_captcha"));
			}
		}
	}
	
	/**
	 * Asks the server about the current account text. Result 0 starts the code request with the
	 * button still disabled. 100 and 103 each show their own tip, and any other value shows a
	 * generic error; all three of those branches re-enable the button.
	 */
	private class CheckIsCanUseTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return LenovoIdServerApi.isAccountExist(FindPasswordActivity.this,
					                                et_findpwd_account.getText().toString());
		}
		
		@Override
		protected void onPreExecute() {
			btn_findpwd_next.setEnabled(false);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so that a later click can start a new check once this one has ended.
			checkIsCanUseTask = null;
			switch (result) {
			case 0:
				getCaptchaMessageFromServer();
				break;
			case 100:
				btn_findpwd_next.setEnabled(true);
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordActivity.this, "string", "com_lenovo_lsf_string_account_pattern_is_wrong"));
				break;
			case 103:
				btn_findpwd_next.setEnabled(true);
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordActivity.this, "string", "com_lenovo_lsf_string_no_account"));
				break;
			default:
				btn_findpwd_next.setEnabled(true);
				showErrorTip(ResourceLookup.getIdentifierRaw(FindPasswordActivity.this, "string", "com_lenovo_lsf_lenovouser_login_error21"));
				break;
			}
		}
		
	}
		
	@Override
	public String getCustomTitle() {
		return getString(ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_login_common_findpassword"));
	}
}
