/*
 * Runs the first step of phone sign-up. The user enters a phone number and the code shown in a
 * server-loaded image, and the register button checks both locally. It then runs two background
 * tasks in turn: CheckIsCanUseTask asks the server whether the number can be used, and only on
 * true does GetSMSVerifyCodeTask request an SMS code with the phone and image code. On success the
 * confirm screen starts with the phone and the incoming authtokenType, and the static callback is
 * handed to it.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 根据手机注册的第一步
 * 
 */
public class RegistByPhoneActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText phoneEText;
	private TextView errorMessage;
	private Button registBtn;
    private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
    private CheckIsCanUseTask checkIsCanUseTask;
    private String rid;
    private ImageView iv_imagecode;
    private EditText et_imagecode;
    private final int CODE_FOR_READ_SMS = 1001;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null saved state means the system recreated this screen, so it closes instead of
		// rebuilding a half-finished flow.
		if (savedInstanceState != null){
			finish();
			return;
		}
		setContentView(ResourceLookup.getIdentifierRaw(this, "layout",
				"com_lenovo_lsf_activity_regist_by_phone_step1"));
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		rid = intent.getStringExtra("authtokenType");
		initUi();
	}

	/**
	 * Kept static so it outlives this instance. It is handed to the confirm screen only after an
	 * SMS code was sent.
	 */
	private static OnAuthenListener callback = null;
	public static void setCallback(OnAuthenListener callbackFunc) {
		callback = callbackFunc;
	}
	private void initUi() {
		phoneEText = (EditText) findViewById(id("phone_etext"));
		errorMessage = (TextView) findViewById(id("error_msg"));
		registBtn = (Button) findViewById(id("regist_btn"));

		iv_imagecode = (ImageView) findViewById(id("iv_imagecode"));
		iv_imagecode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadImageCode();
			}
		});
		et_imagecode = (EditText) findViewById(id("et_imagecode"));
		
		registBtn.setOnClickListener(this);
		loadImageCode();
	}
	
	private void loadImageCode() {
		if (iv_imagecode != null) {
			// All four listener callbacks are empty, so a failed or finished image load changes
			// nothing else on this screen.
			LenovoIdServerApi.getVerfyImageCode(RegistByPhoneActivity.this,
					iv_imagecode, new ImageLoadingListener() {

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
						public void onLoadingCancelled(
								String imageUri, View view) {
						}

					});
		}
	}
	
    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_regist"));
    }
    
    /**
     * Set while the availability check runs; while it is true, the back key is ignored.
     */
    private boolean isRunningTask = false;
    @Override
    public void onBackPressed() {
    	if(!isRunningTask){
    		super.onBackPressed();
    	}
    }
    
	@Override
	public void onClick(View view) {
		if (view.getId() == id("regist_btn")) {
			if (checkInputAndNetwork()) {
				errorMessage.setText("");
				AnalyticsDataHelper.trackEvent("lenovoid_signup",
						"clk_signup_phone");
				checkIsRegist();
			}
		}
	}
	/**
	 * The checks run in a fixed order and stop at the first failure, showing its message: empty
	 * phone, then an invalid phone per InputChecker, then an empty image code, then no network.
	 */
	private boolean checkInputAndNetwork() {
		if (TextUtils.isEmpty(phoneEText.getText())) {
			errorMessage.setText(stringInternal("error_empty_phone"));
			return false;
		}
		if (!InputChecker.isValidPhone(phoneEText.getText().toString())) {
			errorMessage.setText(stringInternal("error_wrong_phone"));
			return false;
		}
		if (TextUtils.isEmpty(et_imagecode.getText().toString())) {
			errorMessage.setText(stringInternal("error_empty_verycode"));
			return false;
		}
		if (!NetworkUtil.isNetworkAvailable(RegistByPhoneActivity.this)) {
			errorMessage.setText(stringInternal("string_no_net_work"));
			return false;
		}
		
		return true;
	}

	private void checkIsRegist() {
		// While a check is in progress the field is non-null, so repeated taps start no second
		// check; onPostExecute clears it.
		if (checkIsCanUseTask == null) {
			checkIsCanUseTask = new CheckIsCanUseTask();
			checkIsCanUseTask.execute();
		} 
	}

	@SuppressLint("NewApi")
	private class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return LenovoIdServerApi.isAccountCanUse(
					RegistByPhoneActivity.this, phoneEText.getText().toString());
		}

		@Override
		protected void onPreExecute() {
			// The button stays disabled after a true result until the SMS task finishes, so one
			// tap cannot fire the chain twice.
			if (registBtn != null) {
				registBtn.setEnabled(false);
			}
			isRunningTask = true;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			checkIsCanUseTask = null;
			// A false result re-enables the button and shows a fixed error string; a true result
			// moves on to the SMS request.
			if (!result) {
				if (registBtn != null) {
					registBtn.setEnabled(true);
				}
				errorMessage.setText(ResourceLookup.getIdentifierRaw(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_error_uss_0104"));
			} else {
				getVerifyCode();
			}
			isRunningTask = false;
		}
	}
	
	@SuppressLint("NewApi")
	private void getVerifyCode(){
		if (getSMSVerifyCodeTask == null) {
			getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
			getSMSVerifyCodeTask.execute(phoneEText.getText()
					.toString(),
					et_imagecode.getText().toString());
		}
	}
	
	private class GetSMSVerifyCodeTask extends
			AsyncTask<String, Void, ResponseResult> {
		private String phone;

		@Override
		protected ResponseResult doInBackground(String... params) {
			// The number is kept so that onPostExecute forwards the number that was actually sent.
			phone = params[0];
			return LenovoIdServerApi.getRegistByPhoneVC(getBaseContext(),
					params[0],params[1]);
		}

		protected String getPhone() {
			return phone;
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			getSMSVerifyCodeTask = null;
			if (registBtn != null) {
				registBtn.setEnabled(true);
			}
			if (result.isSuccess()) {
				gotoSecond(getPhone());
				if (callback != null) {
					RegistByPhoneConfirmActivity.setCallback(callback);
				}
			} else {
				String imgCode = RegistByPhoneActivity.this.et_imagecode.getText().toString();
				String errorCode = result.getErrorMessage();
				// A non-empty image code shorter than 3 characters replaces the server's code with
				// USS-0140. For example, "ab" shows that message whatever the server said, while
				// "abcd" keeps the server's code.
				if (!TextUtils.isEmpty(imgCode) 
						&& imgCode.length() < 3) {
					errorCode = "USS-0140";
				}
				if (!TextUtils.isEmpty(errorCode)) {
					RegistByPhoneActivity.this.errorMessage.setText(ErrorCodeTable.getVerifyErrorResId(
							getBaseContext(), errorCode));
				}
				// A fresh image is loaded after every failed request, so the next attempt uses a
				// new code.
				loadImageCode();
			}

		}

	}

	/**
	 * Carries the phone under registAccount and rid under authtokenType, the two extras that the
	 * confirm screen reads in onCreate.
	 */
	private void gotoSecond(String phone) {
		Intent intent = new Intent(RegistByPhoneActivity.this,
				RegistByPhoneConfirmActivity.class);
		intent.putExtra("registAccount", phone);
		intent.putExtra("authtokenType", rid);
		startActivity(intent);
	}
}
