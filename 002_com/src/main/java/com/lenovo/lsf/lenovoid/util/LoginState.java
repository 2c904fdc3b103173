/*
 * Process-wide login flags, plus the account's id and token, held in a lazily created singleton.
 * clearInstance drops the singleton, so the next getInstance starts again from the field defaults.
 * The fields are public and not synchronized. context must be assigned before checkLoginState,
 * which also rewrites networkAvailable and accountLogged.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;

public class LoginState {

	private static LoginState instance = null;
	public Context context;

	public synchronized static LoginState getInstance() {
		if (instance == null) {
			instance = new LoginState();
		}
		return instance;
	}

	/**
	 * Clears the current instance.
	 */
	public static void clearInstance() {
		synchronized (LoginState.class) {
			instance = null;
		}
	}

	public boolean autoLogin = true;

	public boolean autoLoginEnabled = true;

	public boolean loginInProgress = false;

	public boolean networkAvailable = false;

	public boolean accountLogged = false;

	public boolean registering = false;

	public boolean sessionValid = false;

	public String userId;

	public String authToken;

	/**
	 * Returns true when the account is logged in and its recorded login source
	 * is either missing or the APK.
	 */
	public final boolean checkLoginState() {
		// networkAvailable comes from SdkUtils.isLsfInstalled. When it is false, accountLogged
		// keeps its previous value.
		networkAvailable = SdkUtils.isLsfInstalled(context);
		if (networkAvailable) {
			accountLogged = UserAuthHelper.isAccountLogged(context);
			if (accountLogged) {
				String loginInByMe = AccountStore.getInstance().getAccountValue(context,
						"login_in_username_from");
				// A missing login source counts as logged in. Any value other than the APK marker
				// returns false.
				if (loginInByMe != null) {
					if (loginInByMe.equalsIgnoreCase("login_in_username_from_apk")) {
						return true;
					} else {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private LoginState() {
	}

}
