/*
 * Shows an error screen after starting the game login fails, with the message taken from the
 * ErrorManager singleton, and offers retry or back. Retry restarts StartLoginingGameActivity with
 * the same rid, startgametype, username, password and verifycode this screen received. Back, by
 * button or key, opens PsLoginCommonActivity with rid, username and password. Both paths forward
 * the static callback before starting the next screen, and this screen finishes afterwards.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class StartGameErrorActivity extends Activity implements View.OnClickListener {

    private static OnAuthenListener callback;

    private Button mRetryBtn = null;
    private ImageButton mBackImgBtn = null;
    private TextView mErrorTv = null;
    private String mRid;
    private String mNoName;
    private String mNoWord;
    private String mVerifyCode;

    private int mStartGameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
        	finish();
        	return;
        }
        // API 19 and up get a translucent status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.getIdentifier(this, "layout",
                "activity_startgame_error"));
        Intent intent = getIntent();
        mRid = intent.getStringExtra("rid");
        mNoName = intent.getStringExtra("username");
        mNoWord = intent.getStringExtra("password");
        mVerifyCode = intent.getStringExtra("verifycode");
        Bundle b = intent.getExtras();
        // getInt returns 0 when the key is absent.
        mStartGameType = b.getInt("startgametype");
        initView();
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
        // The back key acts like the back button: it opens the common login screen, and then this
        // one finishes.
        goBack();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceLookup.getIdentifier(this, "id",
                "tv_startgame_error_retry")) {
            if (callback != null) {
                StartLoginingGameActivity.setCallback(callback);
            }
            Intent intent = new Intent(StartGameErrorActivity.this,
                    StartLoginingGameActivity.class);
            Bundle b = new Bundle();
            intent.putExtra("rid", mRid);
            b.putInt("startgametype", mStartGameType);
            intent.putExtras(b);
            intent.putExtra("username", mNoName);
            intent.putExtra("password", mNoWord);
            intent.putExtra("verifycode", mVerifyCode);
            startActivity(intent);
        } else if (v.getId() == ResourceLookup.getIdentifier(this, "id",
                "tv_startgame_error_goback")) {
            goBack();
        }
        // Runs for every click, so this screen closes after either retry or back.
        finish();
    }

    private void goBack() {
        if (callback != null) {
            PsLoginCommonActivity.setCallback(callback);
        }
        // The empty Bundle adds no extras. Only rid and the stored credentials reach the login
        // screen, not verifycode or startgametype.
        Intent intent = new Intent(StartGameErrorActivity.this,
                PsLoginCommonActivity.class);
        Bundle b = new Bundle();
        intent.putExtras(b);
        intent.putExtra("rid", mRid);
        intent.putExtra("username", mNoName);
        intent.putExtra("password", mNoWord);
        startActivity(intent);

    }

    public static void setCallback(OnAuthenListener callbackFunc) {
        callback = callbackFunc;
    }

    private void initView() {
        mRetryBtn = (Button) findViewById(ResourceLookup.getIdentifier(this,
                "id", "tv_startgame_error_retry"));
        mRetryBtn.setOnClickListener(this);

        mBackImgBtn = (ImageButton) findViewById(ResourceLookup
                .getIdentifier(this, "id", "tv_startgame_error_goback"));
        mBackImgBtn.setOnClickListener(this);
        mErrorTv = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "error_title"));

    	// The text is set only when the stored message is non-null and non-empty; otherwise the
    	// layout's own text stays.
    	String erroInfo = ErrorManager.getInstance().getErrorMessage();
    	if (erroInfo != null && !"".equalsIgnoreCase(erroInfo)) {
    		mErrorTv.setText(erroInfo);
    	}

    }
}
