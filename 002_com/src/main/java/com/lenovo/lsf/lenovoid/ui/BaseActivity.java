/*
 * Abstract base for the SDK's account screens. onCreate makes the status bar translucent and drops
 * the title bar. Every setContentView overload nests the subclass content inside a shared base
 * layout, whose custom_title text comes from getCustomTitle. While alive, each instance listens
 * for the CLOSE_SDK_ALL_ACTIVITIES broadcast that closeAllActivity sends. It also provides
 * resource-name lookups and an AsyncTask that registers and logs in through
 * NormalSingleUserAuthHelper, keeping the outcome in an Intent.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;

public abstract class BaseActivity extends AccountAuthenticatorActivity {

	private static final String TAG = "BaseActivity";

	/**
	 * 60,000 milliseconds, which is one minute.
	 */
	protected static final long ONE_MINITU = 1000 * 60;

	protected static final int ANIMATION_TIME = 30;

    private CloseSdkReceiver closeSdkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

		// Called in onCreate so it comes before any setContentView in a subclass; Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once per instance, on the first resume, and unregistered in onDestroy.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter closeSdkFilter = new IntentFilter();
            closeSdkFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, closeSdkFilter);
        }
    }

    @Override
    protected void onDestroy() {
    	if (closeSdkReceiver != null) {
    		unregisterReceiver(closeSdkReceiver);
    	}
    	super.onDestroy();
    }
	/**
	 * 
	 * setContentView
	 * 
	 * @param layoutResID
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The base layout is installed first so that the container exists; the subclass layout is
		// then inflated into it, and the title is filled last.
		super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
		getLayoutInflater().inflate(layoutResID, getContainer());
		setUpTitle();
	}

	/**
	 * 
	 * setContentView
	 * 
	 * @param view
	 * @see android.app.Activity#setContentView(android.view.View)
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
		getContainer().addView(view);
		setUpTitle();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
		getContainer().addView(view, params);
		setUpTitle();
	}

	/**
	 * Set title
	 */
	private void setUpTitle() {
		TextView title = (TextView) findViewById(id("custom_title"));
		title.setText(getCustomTitle());
	}

	/**
	 * Installs the base layout when container isn't found, for example when called before
	 * setContentView, so callers always get a container.
	 */
	protected ViewGroup getContainer() {
		ViewGroup container = (ViewGroup) findViewById(id("container"));
		if (container == null) {
			super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
			container = (ViewGroup) findViewById(id("container"));
			setUpTitle();
		}

		return container;
	}

	public void onBackClicked(View view) {

		try {
			// If onBackPressed throws, the activity still finishes.
			onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

	protected void gotoActivity(Class<? extends Activity> clazz) {
		Intent intent = new Intent(this, clazz);
		// With SINGLE_TOP, an instance of clazz already at the top of the task receives the intent
		// in onNewIntent instead of a second instance being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
	}

	protected int id(String name) {
		return ResourceLookup.getIdentifierRaw(this, "id", name);
	}

	protected int layout(String name) {
		return ResourceLookup.getIdentifierRaw(this, "layout", name);
	}

	protected int stringInternal(String name) {
		// Adds the SDK prefix, so stringInternal("title") looks up the string
		// com_lenovo_lsf_title.
		return ResourceLookup.getIdentifierRaw(this, "string", "com_lenovo_lsf_" + name);
	}

	protected int style(String name) {
		return ResourceLookup.getIdentifierRaw(this, "style", name);
	}

	protected int drawableInternal(String name) {
		return ResourceLookup.getIdentifierRaw(this, "drawable", "com_lenovo_lsf_" + name);
	}

	/**
	 * Getting custom title
	 * 
	 * @return
	 */
	public abstract String getCustomTitle();

	/**
	 * Start it with registWithPhone or registWithEmail, once per instance, because each calls
	 * execute and an AsyncTask can run only once. Here phoneLogin affects only logging.
	 */
	protected class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean> {
		private String loginTGT;
		private String registError;
		private boolean phoneLogin;
		private Intent loginData;

		protected void registWithPhone(String phone, String verificationCode, String userName) {
			LenovoLog.debug("regist with phone:" + phone + ",verifyCode:***");
			phoneLogin = true;
			execute(phone, verificationCode, userName);
		}

		protected void registWithEmail(String token, String email, String password, String userName) {
			LenovoLog.debug("localVC:***,customVC:***");
			phoneLogin = false;
			execute(token, email, password, userName);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			LenovoLog.debug("regist started:" + phoneLogin);
			String accountName = params[0];
			String password = params[1];
			String code = params[2];
			boolean result = false;
			LoginResultInfo res = NormalSingleUserAuthHelper.regLogin(BaseActivity.this, accountName, password, code);
			if (res.errFlag == true) {
				registError = res.getResultData();
			} else {
				result = true;
				loginTGT = res.getResultData();
			}
			setLoginData(result, loginTGT);
			return result;
		}

		protected void setLoginTGT(String loginTGT) {
			this.loginTGT = loginTGT;
		}

		protected String getTGT() {
			return loginTGT;
		}

		protected void setRegistError(String registError) {
			this.registError = registError;
		}

		protected String getError() {
			return registError;
		}

		/**
		 * The Intent carries "ret" for success and "st" for the TGT, which stays null on failure
		 * unless setLoginTGT ran earlier.
		 */
		protected void setLoginData(boolean ret, String st) {
			loginData = new Intent();
			loginData.putExtra("ret", ret);
			loginData.putExtra("st", st);
		}

		protected Intent getLoginData() {
			return this.loginData;
		}
	}

	protected void checkLogin() {
		// A status of 1, which is logged as not logged in, finishes the activity.
		if (NormalSingleUserAuth.getStatus(this) == 1) {
			LenovoLog.debugTagged(TAG, "not login, close the activity");
			finish();
		}
	}

    /**
     * Every BaseActivity and AdvertisementActivity instance between its first onResume and
     * onDestroy has a receiver registered for this action.
     */
    protected void closeAllActivity(){
        Intent intent = new Intent();
        intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
        sendBroadcast(intent);
    }
}
