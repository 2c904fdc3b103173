/*
 * A login form where the account field auto-completes from stored account names and the password
 * can be shown or hidden. On a valid login with network access, it hands the rid, name, password
 * and caller package to StartLoginingGameActivity with startgametype 1, then finishes. It also
 * opens FindPasswordActivity for a result that fills the account field back in, and opens
 * RegistByPhoneActivity. The static callback is passed to whichever activity comes next. Back
 * press relaunches StartLoginingGameActivity for the stored user with type 5 or 4, or does nothing
 * when there is none. A CloseSdkReceiver for "CLOSE_SDK_ALL_ACTIVITIES" is registered from the
 * first onResume until onDestroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.LoginState;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.SdkUtils;

public class PsLoginCommonActivity extends Activity implements OnClickListener {

    private TextView bFindPw;
    private Button bLogin, bShowPw, bClearAccountName, bRegister;
    private TextView commonError;
    private AutoCompleteTextView atAccount;
    private EditText edPassword;
    private String rid; // 接收intent传入的rid
    private String mCallAppName = null;
    private String noname, noword; // 用户名，密码
    private ArrayAdapter<String> adapter;
    protected boolean mRequestNewAccount = true;
    private String[] autoStrs;
    private boolean showPSW;
    private TextView titleText;
    private static OnAuthenListener callback = null;
    private CloseSdkReceiver closeSdkReceiver;

    private static final int REQUEST_FINDPWD_CODE = 6;
    private boolean isErrorShowing;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated with saved state, it finishes at once instead of
        // rebuilding the form.
        if (savedInstanceState != null) {
            finish();
        } else {
            // API 19 and above only, where FLAG_TRANSLUCENT_STATUS exists.
            if (Build.VERSION.SDK_INT >= 19) {
                // 透明状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "layout", "activity_ps_login_common"));
            // Touches outside the window do not close it when the activity is shown as a dialog.
            setFinishOnTouchOutside(false);

            Intent intent = getIntent();
            rid = intent.getStringExtra("rid");
            mCallAppName = intent.getStringExtra("CallPackageName");
            noname = intent.getStringExtra("username");
            noword = intent.getStringExtra("password");
            // Shown only after initViews, because commonError is assigned there.
            String errmsg = intent.getStringExtra("errmsg");

            initViews();
            if (!TextUtils.isEmpty(errmsg)) {
                showErrorMessage(errmsg);
            }

            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_show_login_register_dialog");
        }
    }

    public static void setCallback(OnAuthenListener callback) {
        PsLoginCommonActivity.callback = callback;
    }

    private void initViews() {
        titleText = (TextView) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "common_title_text"));
        titleText.setOnClickListener(this);

        AccountStore.getInstance();
        // A snapshot taken at creation; the dropdown length checks below use this array, not the
        // live store.
        autoStrs = AccountStore.getAllAccountNames(this);
        adapter = new ArrayAdapter<String>(this, ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "layout", "autocomplete_item"), autoStrs);

        bShowPw = (Button) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_showPW"));
        bShowPw.setOnClickListener(this);

        edPassword = (EditText) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "et_password"));

        commonError = (TextView) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "tv_commonError"));

        atAccount = (AutoCompleteTextView) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "at_account"));

        // Shows the clear button only while the field has text. bClearAccountName is assigned
        // later in initViews, which finishes before any user input can fire this.
        atAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equalsIgnoreCase(s.toString())) {
                    bClearAccountName.setVisibility(View.VISIBLE);
                } else {
                    bClearAccountName.setVisibility(View.INVISIBLE);
                }
                // The adapter is attached again on each change so the suggestions stay bound to
                // the field.
                atAccount.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        atAccount.setAdapter(adapter);

        atAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted so the dropdown opens after the click is handled; any exception is logged
                // and ignored.
                if (autoStrs.length > 0) {
                    hideErrorMessage();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                atAccount.showDropDown();
                            } catch (Exception e) {
                                LenovoLog.info("test", "e." + e.toString());
                            }
                        }
                    });
                }
            }
        });

        // On focus, attaches the adapter again, opens the dropdown if stored names exist and
        // clears a visible error.
        atAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    atAccount.setAdapter(adapter);
                }
                if (hasFocus) {
                    if (autoStrs.length > 0) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    atAccount.showDropDown();
                                } catch (Exception e) {
                                    LenovoLog.info("test", "e." + e.toString());
                                }
                            }
                        });
                    }

                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                }
            }
        });

        // Focusing the password clears the error only when showErrorLayout has set isErrorShowing.
        edPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                }
            }
        });

        bFindPw = (TextView) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_findPW"));
        bFindPw.setOnClickListener(this);

        bClearAccountName = (Button) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_clearAccountName"));
        bClearAccountName.setOnClickListener(this);

        bLogin = (Button) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_login"));
        bLogin.setOnClickListener(this);

        bRegister = (Button) findViewById(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_register"));
        bRegister.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataHelper.trackEvent("lenovoid_login", "com_activity_show");
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, filter1);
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
     * Static, so the debounce window is shared by every instance and every button.
     */
    private static long lastClickTime;

    /**
     * Worked: an accepted click at t=1000 stores 1000; a click at 1300 is rejected without
     * updating; a click at 1600 is 600 ms after 1000, so it is accepted and stores 1600.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        // Debounces every button routed here, including the show-password toggle.
        if (isFastDoubleClick()) {
            return;
        }
        // Resource ids are looked up by name at runtime, so an if-chain compares them instead of a
        // switch on constants.
        int id = v.getId();
        if (id == ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_showPW")) {// 显示密码
            // showPSW starts false, so the first tap applies the password mask and sets it true;
            // the next tap reveals the text.
            if (this.showPSW) {
                edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                bShowPw.setBackgroundResource(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "drawable", "password_visible_icon"));
                this.showPSW = false;
            } else {
                edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                bShowPw.setBackgroundResource(ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "drawable", "password_invisible_icon"));
                this.showPSW = true;
            }

            String networkFailureStr = getResources().getString(ResourceLookup.getIdentifier(this, "string", "lenovouser_login_networkfailure"));

            // Puts the cursor back at the end after the transformation method changes.
            edPassword.setSelection(edPassword.length());
        } else if (id == ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_clearAccountName")) {
            atAccount.setText("");
        } else if (id == ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_findPW")) {
            // Passed on statically so FindPasswordActivity can report to the same listener.
            if (callback != null) {
                FindPasswordActivity.setCallback(callback);
            }
            Intent in1 = new Intent(PsLoginCommonActivity.this, FindPasswordActivity.class);
            in1.putExtra("current_account", atAccount.getText().toString());
            in1.putExtra("rid", rid);
            // The returned user name is written into the account field in onActivityResult.
            startActivityForResult(in1, REQUEST_FINDPWD_CODE);
        } else if (id == ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_login")) {
            hideErrorMessage();
            // Checked in this order: empty name, name rejected by isValidUserName, empty password,
            // password length, then the name form. The first failure shows its message, moves
            // focus and returns.
            noname = atAccount.getText().toString().trim();
            noword = edPassword.getText().toString();
            if (noname.length() == 0) {
                showErrorMessage(ResourceLookup.getIdentifier(this, "string", "lenovouser_login_error5"), false);
                atAccount.requestFocus();
                showErrorLayout(true);
                return;
            } else if (!SdkUtils.isValidUserName(noname)) {

                showErrorMessage(ResourceLookup.getIdentifier(this, "string", "lenovouser_register_error1"), false);
                atAccount.requestFocus();
                showErrorLayout(true);
                return;
            }
            if (noword.length() == 0) {
                showErrorMessage(ResourceLookup.getIdentifier(this, "string", "lenovouser_login_error4"), false);
                edPassword.requestFocus();
                showErrorLayout(false);
                return;
            } else if (noword.length() < 4 || noword.length() > 20) {
                showErrorMessage(ResourceLookup.getIdentifier(this, "string", "lenovouser_register_error3"), false);
                edPassword.requestFocus();
                showErrorLayout(false);
                return;
            }
            else if (!noname.contains("@") && noname.length() != 11) {
                showErrorMessage(ResourceLookup.getIdentifier(this, "string", "lenovouser_login_error7"), false);
                edPassword.requestFocus();
                return;
            } else {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // The analytics label depends on SdkUtils.isEmail: email names are tagged as
                    // email, all others as phone.
                    if (SdkUtils.isEmail(noname))
                        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_n_email", noname, -1, new ParamMap());
                    else
                        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_n_phone", noname, -1, new ParamMap());
                    if (callback != null) {
                        StartLoginingGameActivity.setCallback(callback);
                    }
                    Intent in = new Intent(PsLoginCommonActivity.this, StartLoginingGameActivity.class);
                    in.putExtra("rid", rid);
                    in.putExtra("username", noname);
                    in.putExtra("password", noword);
                    in.putExtra("CallPackageName", mCallAppName);
                    Bundle ext = new Bundle();
                    // This form always sends type 1; onBackPressed sends 4 or 5 through
                    // startGetStData.
                    ext.putInt("startgametype", 1);
                    in.putExtras(ext);

                    startActivity(in);
                    // Closes the form so it is not left behind the logging-in screen.
                    finish();
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "com_net_error", noname, -1, new ParamMap());
                    showErrorMessage(ResourceLookup.getIdentifier(this, "string", "lenovouser_login_networkfailure"), false);
                    showErrorLayout(true);
                }
            }
        } else if (id == ResourceLookup.getIdentifier(PsLoginCommonActivity.this, "id", "b_register")) {
            if (callback != null) {
                RegistByPhoneActivity.setCallback(callback);
            }
            Intent intent = new Intent(this, RegistByPhoneActivity.class);
            // The rid travels under the "authtokenType" key; this form stays open beneath the
            // registration screen.
            intent.putExtra("authtokenType", rid);
            startActivity(intent);
        }
    }

    // 显示错误提示信息
    private void showErrorMessage(int resId, boolean password) {
        // Shows the text from a string resource; isErrorShowing is set separately by
        // showErrorLayout.
        commonError.setText(resId);
        commonError.setVisibility(View.VISIBLE);

    }

    /**
     * Shows a literal message, as for the "errmsg" intent extra in onCreate.
     */
    private void showErrorMessage(String errStr) {
        commonError.setText(errStr);
        commonError.setVisibility(View.VISIBLE);
    }

    private void hideErrorMessage() {
        // INVISIBLE keeps the error view's space, so the form does not shift when it hides.
        commonError.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    // 跳转登陆中界面
    private void startGetStData(String userName, int type) {
        // Sends no password, only the name and type; it does not finish this activity itself, so
        // onBackPressed does that.
        if (callback != null) {
            StartLoginingGameActivity.setCallback(callback);
        }
        Intent in = new Intent(this, StartLoginingGameActivity.class);
        in.putExtra("rid", rid);
        in.putExtra("CallPackageName", mCallAppName);
        Bundle ext = new Bundle();
        in.putExtra("username", userName);
        ext.putInt("startgametype", type);
        in.putExtras(ext);
        startActivity(in);
    }

    @Override
    public void onBackPressed() {
        AnalyticsDataHelper.trackEvent("lenovoid_back", "com_back");
        // With no stored user name the back key does nothing and the form stays open.
        String name = UserAuthManager.getInstance().getUserName(this);
        if (name != null) {
            // Type 5 when checkLoginState reports signed in, otherwise type 4.
            if (LoginState.getInstance().checkLoginState()) {
                startGetStData(name, 5);
            } else {
                startGetStData(name, 4);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used; data is then read without a null check, and a missing
        // "username" extra leaves the field empty.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FINDPWD_CODE:
                    String name = data.getStringExtra("username");
                    atAccount.setText(name);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showErrorLayout(boolean isAccount) {
        // Makes the next focus on either field clear the error shown just before.
        isErrorShowing = true;
    }

}
