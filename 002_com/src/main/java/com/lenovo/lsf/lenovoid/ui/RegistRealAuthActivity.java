/*
 * Opened through doRegistRealAuth, which keeps the listener in a static field and passes st, realm
 * and the force flag as extras. onCreate wires up both buttons and hides skip when the check is
 * forced. onClick takes the listener and clears the static field, then either reports a skip or
 * hands the trimmed name and id number to AuthVerifyBiz; in both cases it finishes the screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lenovo.lsf.lenovoid.api.OnAuthVerifyListener;
import com.lenovo.lsf.lenovoid.userauth.biz.AuthVerifyBiz;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

/**
 * Real-name form: the user's name and id number go to the certification server. Unless the check
 * is forced the form can be skipped, which reports "not certified".
 */
public class RegistRealAuthActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so it outlives any one screen and holds only one listener at a time. A new
	 * doRegistRealAuth call replaces the previous listener.
	 */
	private static OnAuthVerifyListener callBack;

	private String st;
	private String realm;
	private EditText realName;
	private EditText idNumber;

	public static void doRegistRealAuth(Context context, String st, String realm, boolean force,
			OnAuthVerifyListener listener) {
		callBack = listener;
		Intent intent = new Intent(context, RegistRealAuthActivity.class);
		intent.putExtra("st", st);
		intent.putExtra("realm", realm);
		intent.putExtra("force", force);
		// A context that is not an activity has no task to start into, so NEW_TASK is added.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void clearCallBack() {
		callBack = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getIdentifier(this, "layout", "activity_regist_real_auth"));
		st = getIntent().getStringExtra("st");
		realm = getIntent().getStringExtra("realm");
		realName = (EditText) findViewById(ResourceLookup.getIdentifier(this, "id", "et_real_name"));
		idNumber = (EditText) findViewById(ResourceLookup.getIdentifier(this, "id", "et_id_number"));
		findViewById(ResourceLookup.getIdentifier(this, "id", "btn_real_auth_commit")).setOnClickListener(this);
		View skip = findViewById(ResourceLookup.getIdentifier(this, "id", "btn_real_auth_skip"));
		skip.setOnClickListener(this);
		// Defaults to false, so an intent without the extra shows the skip button.
		boolean force = getIntent().getBooleanExtra("force", false);
		skip.setVisibility(force ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Copied into a local before the static field is cleared, so this click still delivers to
		// it while later clicks find none.
		OnAuthVerifyListener listener = callBack;
		if (v.getId() == ResourceLookup.getIdentifier(this, "id", "btn_real_auth_skip")) {
			clearCallBack();
			if (listener != null) {
				// A skip reports not certified, with 0 and no data.
				listener.onBackSuccess(false, 0, null);
			}
			finish();
			return;
		}
		String name = realName.getText().toString().trim();
		String number = idNumber.getText().toString().trim();
		clearCallBack();
		// Note the argument order: the number comes before the name. The screen finishes as soon
		// as this call returns.
		AuthVerifyBiz.INIT.doRegistRealAuth(this, st, number, name, realm, listener);
		finish();
	}

}
