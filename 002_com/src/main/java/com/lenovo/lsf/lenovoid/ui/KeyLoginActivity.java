/*
 * Shows a full-width, top-aligned welcome banner for a signed-in user, with the user name, a
 * first-login or welcome-back text and a switch-account button. After a delay taken from the
 * "lenovoid:welcomeFrame" manifest meta-data (3 seconds by default), it fetches ST data on a
 * background thread for the fixed PAY_RID. It then reports (true, "MSG_USER_OPEN_POP") to the
 * static mLisener on the UI thread and closes. Tapping switch account sets mbChangeAccount, which
 * both the delayed runnable and the UI-thread callback check, so the pop path is dropped. The
 * static listeners must be set through setLisener and setCallback before the activity starts.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.userauth.biz.LoginOutBiz;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.pop.http.AsyncTaskRunner;
import com.lenovo.pop.http.ExecutorType;
import com.lenovo.pop.util.ResourceProxy2;

public class KeyLoginActivity extends Activity {

    private TextView mName;
    private RelativeLayout keylogin_toast_ui;
    private static final int spreadrequestCode = 10;
    private static final String PAY_RID = "cashier.paysite.example";
    private Context mContext;

    String mUserName, mRid;
    private Button mAccountManager;
    private static OnAuthenListener mLisener = null;
    private static OnAuthenListener mCallback = null;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = KeyLoginActivity.this.getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) decorView
                .getLayoutParams();
        wlp.gravity = Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(decorView, wlp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = KeyLoginActivity.this;
        // Reset on every creation so a new banner does not inherit a switch-account state.
        mbChangeAccount = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy2.getLayoutId(mContext, "com_lenovo_lsf_sso_suss"));

        // Missing extras give null, and a null name just leaves the name view empty.
        mUserName = getIntent().getStringExtra("uname");
        mRid = getIntent().getStringExtra("rid");

        // Uses the local getIdentifier, which looks up "id" names exactly as given and adds the
        // "com_lenovo_lsf_" prefix for other types.
        TextView show = (TextView) findViewById(getIdentifier(this, "id", "keylogin_toast_logined"));
        boolean isFirst = NormalSingleUserAuthHelper.isFirstLogin();

        if (isFirst) {
            show.setText(getString(ResourceProxy2.getIdentifier(this, "string", "com_lenovo_lsf_string_welcome_text")));
        } else {
            show.setText(getString(ResourceProxy2.getIdentifier(this, "string", "com_lenovo_lsf_string_welcome_comeback")));
        }

        keylogin_toast_ui = (RelativeLayout) findViewById(getIdentifier(this, "id", "keylogin_toast_ui"));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) keylogin_toast_ui.getLayoutParams();
        // Top margin equals the status bar height so the banner sits just below it; the cast
        // requires the banner's parent to be a LinearLayout.
        layoutParams.topMargin = ToastDialog.getStatusbarHeight(this);
        keylogin_toast_ui.setLayoutParams(layoutParams);

        mName = (TextView) findViewById(getIdentifier(this, "id", "keylogin_name"));
        if (mName != null) {
            mName.setText(mUserName);
        }

        mAccountManager = (Button) findViewById(getIdentifier(this, "id", "account_manager"));
        if (mAccountManager != null) {
            mAccountManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AnalyticsDataHelper.trackEvent("lenovoid_swich_account", "switch_account");
                    AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_logout");
                    // Only the first tap acts, so repeated taps before finish() cannot open the
                    // account page twice.
                    if (mbFirstClick) {
                        mbFirstClick = false;
                        // Set before leaving so the pending delayed pop and any in-flight UI
                        // callback both bail out.
                        mbChangeAccount = true;
                        LoginOutBiz.INIT.cancleReport();
                        LenovoLog.debugTagged("LenovoLogin", "--!!!setupBreak!!!!!!--KeyLoginActivity.onClick.showAccountPage--");
                        UserAuthManager.getInstance().showAccountPage(KeyLoginActivity.this, mRid, mCallback);
                        finish();
                    }
                }
            });
        }

        // Delay clamping, worked: "0" or "-2" gives 0 seconds, "7" gives 7, "15" gives 3, and
        // "abc" keeps the default 3 after printing the stack trace.
        String time = SdkUtils.getMetaData("lenovoid:welcomeFrame", mContext);
        int winxin_time = 3;
        if (!TextUtils.isEmpty(time)) {
            try {
                winxin_time = Integer.parseInt(time);
                if (winxin_time <= 0) {
                    winxin_time = 0;
                } else if (winxin_time > 10) {
                    winxin_time = 3;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The Handler is built on the UI thread in onCreate, so the runnable runs there after
        // winxin_time * 1000 ms, e.g. 3000 ms by default.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mbChangeAccount && SdkUtils.isDefaultState()) {
                    LenovoLog.debugTagged("LenovoLogin", "--!!!setup--KeyLoginActivity.popWithst!!!!!!--");
                    KeyLoginActivity.this.popWithst();
                }
            }
        }, winxin_time * 1000);
    }

    private void popWithst() {
        AsyncTaskRunner.init();
        AsyncTaskRunner.execute(ExecutorType.DEFAULT, new Runnable() {
            @Override
            public void run() {
                // Blocking call kept off the UI thread; its return value is not used here.
                LenovoIDApi.getStData(KeyLoginActivity.this, PAY_RID, true);
                KeyLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the user may tap switch account while the request
                        // is running.
                        if (mbChangeAccount) {
                            return;
                        }
                        if (mLisener != null) {
                            mLisener.onFinished(true, "MSG_USER_OPEN_POP");
                        }
                        KeyLoginActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Static, so it outlives any single instance; it is the callback handed to showAccountPage on
     * switch.
     */
    public static void setCallback(OnAuthenListener callback) {
        mCallback = callback;
    }

    /**
     * Static listener told when the pop path completes.
     */
    public static void setLisener(OnAuthenListener lisener) {
        mLisener = lisener;
    }

    /**
     * Worked: ("string", "welcome_text") looks up "com_lenovo_lsf_welcome_text", while ("id",
     * "keylogin_name") looks up "keylogin_name". A null context gives -1, and an unknown name
     * gives 0 from Resources.getIdentifier.
     */
    public static int getIdentifier(final Context context, final String type, final String name) {
        if (context == null) {
            return -1;
        }

        return context.getResources().getIdentifier(!"id".equals(type) ? "com_lenovo_lsf_" + name : name, type,
                context.getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Guards the switch-account button against repeated taps.
     */
    boolean mbFirstClick = true;
    /**
     * Shared by the click handler, the delayed runnable and the UI-thread callback.
     */
    boolean mbChangeAccount = false;

}
