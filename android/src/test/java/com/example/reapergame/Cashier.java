/*
 * Sets up, per test, an account server and a game activity whose player is logged in, while one
 * billing server is shared across the whole run. start points the SDKs' server properties and the
 * analytics config URL at the account server, builds GameActivity, inits the game and account
 * SDKs, then drives the login screens until the ticket request answers. stop releases the
 * cashier's static parts and the account server; tests call start before use and stop after, and
 * read game and st.
 */
package com.example.reapergame;

import static com.example.reapergame.LenovoIdTest.click;
import static com.example.reapergame.LenovoIdTest.type;
import static com.example.reapergame.LenovoIdTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import com.lenovo.lsf.gamesdk.LenovoGameApi;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.biz.QueryBiz;
import com.lenovo.payplussdk.api.Billing;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.billing.BillingServer;
import stubs.servers.AccountServer;

/**
 * Test support for the game facade and the cashier: one billing stand-in for the whole run (the
 * cashier's state is static, as in an app), and a game whose player has logged in.
 */
final class Cashier {
	static final String APP_ID = "game100001";
	private static BillingServer billing;
	AccountServer account;
	GameActivity game;
	/** The player's ticket for the game's realm. */
	String st;

	/**
	 * The server is created on the first call only, and goods G1 and G2 and coupon CP1 are added
	 * then, so a test that spends the coupon must add another.
	 */
	static synchronized BillingServer billing() throws Exception {
		if (billing == null) {
			billing = Billing.start();
			billing.addGoods(APP_ID, "G1", "Gems", 0, 600);
			billing.addGoods(APP_ID, "G2", "Sword", 1, 1500);
			billing.addCoupon("CP1", "Welcome", 200);
		}
		return billing;
	}

	/** Starts the game, logs its player in through the login screen and inits the game SDK. */
	Cashier start() throws Exception {
		billing();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Gives the app's package a one-byte signature, so code that reads the package signatures
		// finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1})};
		account = new AccountServer();
		System.setProperty("lenovo.lds.server", account.baseUrl());
		System.setProperty("lenovo.game.server", account.baseUrl());
		System.setProperty("lenovo.gamecenter.server", account.baseUrl());
		// This is the user the login screen types in below.
		account.addUser("13800000001", "secret1");
		// the analytics SDK the game starts asks this machine for its settings, not the host the code names
		app.getSharedPreferences("reaper", 0).edit().putString("ConfigServerUrl", account.baseUrl()).commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("lenovo:customReaperServer", account.baseUrl());
		// setup runs create, start and resume, so ReaperActivity's onCreate runs with the
		// preferences and meta-data set above.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		LenovoGameApi.doInit(game, APP_ID);
		LenovoIDApi.init(game, "1.0", () -> { });
		final AtomicReference<String> result = new AtomicReference<>();
		// The callback stores "ok:data", so a success reads "true:" followed by the ticket.
		LenovoIDApi.getStData(game, LenovoIdTest.REALM, (ok, data) -> result.set(ok + ":" + data));
		// runs the login screens the account SDK starts until it answers
		waitFor(() -> {
			Intent screen = shadowOf(game).getNextStartedActivity();
			// Each pass handles at most one started screen: the login screen gets the account and
			// password typed and its button clicked, while the next game screen is only built.
			if (screen != null && screen.getComponent().getClassName().equals(PsLoginCommonActivity.class.getName())) {
				Activity login = Robolectric.buildActivity(PsLoginCommonActivity.class, screen).setup().get();
				type(login, "at_account", "13800000001");
				type(login, "et_password", "secret1");
				Thread.sleep(600); // the login screen drops a click within 500 ms of the last one
				click(login, "b_login");
			} else if (screen != null && screen.getComponent().getClassName().equals(StartLoginingGameActivity.class.getName())) {
				Robolectric.buildActivity(StartLoginingGameActivity.class, screen).setup();
			}
			return result.get() != null;
		});
		// On failure the assertion message is the whole result string.
		assertTrue(result.get(), result.get().startsWith("true:"));
		st = result.get().substring("true:".length());
		return this;
	}

	void stop() throws Exception {
		// the cashier's state is static: no dialog or poll of this test's screens may outlive it
		PayInitManager.INIT.dismissLoading();
		QueryBiz.INIT.release();
		// The account SDK is uninited before its server stops.
		LenovoIDApi.unInit(game);
		account.stop();
	}
}
