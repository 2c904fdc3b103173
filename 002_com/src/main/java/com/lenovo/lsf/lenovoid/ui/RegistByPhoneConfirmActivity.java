/*
 * Runs the second step of phone sign-up. It shows the number from step one, blocks SMS resend
 * during a 60-second countdown, and registers with the typed SMS code. Resend works in two phases:
 * a tap while the image code is empty only reveals and loads the hidden image-code row, and a
 * later tap sends the phone and image code through GetSMSVerifyCodeTask. Commit checks the SMS
 * code and starts RegistTask; on success the static callback moves to the game-login screen, which
 * is started before closeAllActivity is called. isRunningTask blocks the back key during both
 * requests.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.ResponseResult;
import com.lenovo.lsf.lenovoid.util.ErrorCodeTable;
import com.lenovo.lsf.lenovoid.util.InputChecker;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

@SuppressLint("NewApi")
public class RegistByPhoneConfirmActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button resendButton, commitButton;
	private EditText verifyCodeText;
	private TextView phoneNumberView, errorMsg,bFindPw;
	private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
	private RegistTask registTask;
	private String mPhone;
	private String verifyCode;
	private String rid;
	private boolean isRunningTask = false;
	private String strSecondText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance finishes at once rather than resume mid-flow.
		if (savedInstanceState != null){
			finish();
			return;
		}
		setContentView(ResourceLookup.getIdentifierRaw(this, "layout",
				"com_lenovo_lsf_activity_regist_by_phone_step2"));
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		rid = intent.getStringExtra("authtokenType");
		mPhone = intent.getStringExtra("registAccount");
		strSecondText = getString(ResourceLookup.getIdentifierRaw(this, "string",
				"com_lenovo_lsf_string_second_text"));
		verifyCodeText = (EditText) findViewById(id("verify_code_etext"));
		phoneNumberView = (TextView) findViewById(id("phone_send"));
		// Splits the number 3-4-4, so "12345678901" becomes "123 4567 8901". The number needs at
		// least 11 characters, or substring throws.
		String phoneString = String.format("%s %s %s",mPhone.substring(0, 3),
				mPhone.substring(3, 7),mPhone.substring(7, 11));
		phoneNumberView.setText(phoneString);
		resendButton = (Button) findViewById(id("resend_btn"));
		resendButton.setOnClickListener(this);

		commitButton = (Button) findViewById(id("commit_btn"));
		commitButton.setOnClickListener(this);
        bFindPw = (TextView) findViewById(ResourceLookup
                .getIdentifier(this, "id", "privacylink"));
		bFindPw.setOnClickListener(this);
		errorMsg = (TextView) findViewById(id("error_msg"));
		// Resend starts disabled in its disabled colour, because step one already sent a code. The
		// countdown below re-enables it through reset when it ends.
		resendButton.setEnabled(false);
		resendButton.setTextColor(Color.parseColor("#d1d1d1"));
		/** 计时器 **/
		new CountDown(60 * 1000).start();
		
		ll_step2_imagecode = (LinearLayout) findViewById(id("ll_step2_imagecode"));
		// The image-code row stays hidden until resend first finds its field empty.
		ll_step2_imagecode.setVisibility(View.GONE);
		et_step2_imagecode = (EditText) findViewById(id("et_step2_imagecode"));
		iv_step2_imagecode = (ImageView) findViewById(id("iv_step2_imagecode"));
		iv_step2_imagecode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadImageCode();
			}
		});
	}

	private LinearLayout ll_step2_imagecode;
	private EditText et_step2_imagecode;
	private ImageView iv_step2_imagecode;
	private String imageCodeStr = "";

	private void loadImageCode() {
		if (iv_step2_imagecode != null) {
			LenovoIdServerApi.getVerfyImageCode(
					RegistByPhoneConfirmActivity.this, iv_step2_imagecode,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

					});
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == id("resend_btn")) {
			resend();
		} else if (id == id("commit_btn")) {
			if (checkInput()) {
				startRegist();
			}
		} else if (id == id("privacylink")) {
			Intent intent = new Intent();
			// Opens the privacy page through a VIEW intent and leaves this screen in place.
			intent.setData(Uri.parse("https://passport.example/staticid/zh/privacy.html"));
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
		}
	}

	private boolean checkInput() {
		// The checked text is kept in verifyCode. startRegist sends it, and the success path
		// passes it to the game-login screen.
		verifyCode = verifyCodeText.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			errorMsg.setText(stringInternal("error_empty_verycode"));
			return false;
		}
		if (!InputChecker.isValidVerifyCode(verifyCode)) {
			errorMsg.setText(ResourceLookup.getIdentifierRaw(this, "string",
					"com_lenovo_lsf_string_captcha_pattern_is_wrong"));
			return false;
		}
		if (!NetworkUtil.isNetworkAvailable(this)) {
			errorMsg.setText(ResourceLookup.getIdentifierRaw(this, "string",
					"com_lenovo_lsf_string_no_net_work"));
			return false;
		}
		return true;
	}

	private void startRegist() {
		// registTask is non-null while a registration runs, so repeated commits are ignored;
		// onPostExecute and onCancelled clear it.
		if (registTask == null) {
			registTask = new RegistTask();
			registTask.registWithPhone(mPhone, verifyCode,
					getPhoneAreaCode());
		}
	}

	private String getPhoneAreaCode() {
		// The area code comes from a string resource, not from user input.
		String phoneArea = getString(stringInternal("phone_area_code"));
		return phoneArea;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!isRunningTask) {
			super.onBackPressed();
		}
	}

	@Override
	public String getCustomTitle() {
		return getString(stringInternal("title_regist"));
	}

	/**
	 * Static, so the listener set by step one reaches this instance. It is forwarded only when
	 * registration succeeds.
	 */
	private static OnAuthenListener callback = null;

	public static void setCallback(OnAuthenListener callbackFunc) {
		callback = callbackFunc;
	}

	private void resend() {
		errorMsg.setText("");
		// On the first resend the field is empty, so this only loads an image and shows the row;
		// the user must type the code and tap again. Once filled, the text is reused on later
		// resends until the user edits it.
		if (et_step2_imagecode != null && TextUtils.isEmpty(et_step2_imagecode.getText().toString())) {
			loadImageCode();
			ll_step2_imagecode.setVisibility(View.VISIBLE);
			errorMsg.setText(stringInternal("string_please_input_catcha"));
			return;
		}
		imageCodeStr = et_step2_imagecode.getText().toString();
		// getSMSVerifyCodeTask is cleared only in reset. After a successful send it stays set
		// through the whole countdown, so no further send can start until the timer ends.
		if (getSMSVerifyCodeTask == null) {
			getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
			getSMSVerifyCodeTask.execute(mPhone,imageCodeStr);
		}
	}

	private class GetSMSVerifyCodeTask extends
			AsyncTask<String, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(String... params) {
			return LenovoIdServerApi.getRegistByPhoneVC(getBaseContext(),
					params[0],params[1]);
		}

		@Override
		protected void onPreExecute() {
			resendButton.setTextColor(Color.parseColor("#d1d1d1"));
			resendButton.setEnabled(false);
			isRunningTask = true;
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			if (result.isSuccess()) {
				// Success starts a fresh 60-second countdown while the button is still disabled
				// from onPreExecute.
				new CountDown().start();
			} else {
				String errorCode = result.getErrorMessage();
				// Same rule as step one: a non-empty image code under 3 characters, such as "ab",
				// is reported as USS-0140 instead of the server's code.
				if (!TextUtils.isEmpty(imageCodeStr) 
						&& imageCodeStr.length() < 3) {
					errorCode = "USS-0140";
				}
				if (!TextUtils.isEmpty(errorCode)) {
					RegistByPhoneConfirmActivity.this.errorMsg
							.setText(ErrorCodeTable.getVerifyErrorResId(
									getBaseContext(), errorCode));
				}
				loadImageCode();
				// After a failure, reset re-enables resend at once and clears the task field so
				// that a new attempt can start.
				reset();
				errorMsg.setText(ErrorCodeTable.getVerifyErrorResId(
						getBaseContext(), result.getErrorMessage()));
			}
			isRunningTask = false;
		}
	}


	/**
	 * Ticks every 500 ms so the shown whole seconds update promptly. The no-argument form runs for
	 * 60 seconds.
	 */
	private class CountDown extends CountDownTimer {

		public CountDown() {
			this(60 * 1000);
		}

		public CountDown(long millisInFuture) {
			super(millisInFuture, 500);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59500 ms left shows 59 followed by the
			// seconds text.
			long seconds = millisUntilFinished / 1000;
			resendButton.setText(String.format("%d" + strSecondText,
					seconds));
		}

		@Override
		public void onFinish() {
			reset();

		}

	}

	/**
	 * This is the only place that clears getSMSVerifyCodeTask. It is called when the countdown
	 * ends or a send fails.
	 */
	private void reset() {
		resendButton.setText(getString(ResourceLookup.getIdentifierRaw(this, "string",
				"com_lenovo_lsf_string_send_again")));
		resendButton.setEnabled(true);
		resendButton.setTextColor(Color.parseColor("#60b43c"));
		getSMSVerifyCodeTask = null;


	}

	private class RegistTask extends RegistAndLoginTask {

		@Override
		protected void onPreExecute() {
			if (commitButton != null) {
				commitButton.setEnabled(false);
			}
			isRunningTask = true;
		}

		@Override
		protected void onProgressUpdate(Boolean... changeView) {
		}

		/**
		 * RESULT_OK is set on both outcomes, and the commit button is re-enabled before the
		 * branch.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			registTask = null;
			Intent intent = new Intent();
			RegistByPhoneConfirmActivity.this.setResult(
					Activity.RESULT_OK, intent);
			if (commitButton != null) {
				commitButton.setEnabled(true);
			}

			// On success the game-login screen gets rid, the phone as username, the SMS code and
			// startgametype 2, and closeAllActivity is called afterwards.
			if (result) {
				if (callback != null) {
					StartLoginingGameActivity.setCallback(callback);
				}
				AnalyticsDataHelper.trackEvent("lenovoid_signup",
						"clk_signup_phone_r_s",mPhone,1,new ParamMap());
				Intent intent1 = new Intent(
						RegistByPhoneConfirmActivity.this,
						StartLoginingGameActivity.class);
				intent1.putExtra("rid", rid);
				intent1.putExtra("username", mPhone);
				intent1.putExtra("verifycode", verifyCode);
				Bundle b = new Bundle();
				b.putInt("startgametype", 2);
				intent1.putExtras(b);
				startActivity(intent1);
				closeAllActivity();
			} else {
				// On failure the base task's error is mapped to a registration message and also
				// reported to analytics.
				errorMsg.setText(ErrorCodeTable.getRegistErrorResId(
						getBaseContext(), getError()));
				AnalyticsDataHelper.trackEventFail("lenovoid_signup",
						"clk_signup_phone_r_f",getError());
			}
			isRunningTask = false;
		}

		@Override
		protected void onCancelled() {
			if (commitButton != null) {
				commitButton.setEnabled(true);
			}
			registTask = null;
			errorMsg.setText(ErrorCodeTable.getRegistErrorResId(
					getBaseContext(), getError()));
		}
	}
}
