/*
 * JUnit makes a new instance for each test, so each test gets a fresh Cashier whose logged-in game
 * is set up in @Before and torn down in @After. Each test calls one LenovoGameApi job on the game,
 * waits with Billing.waitUntil for its screen or callback, and checks which activity starts next.
 */
package com.example.reapergame;

import static com.example.reapergame.LenovoIdTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.lenovo.lsf.gamesdk.LenovoGameApi;
import com.lenovo.lsf.lenovoid.api.OnAuthVerifyListener;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.RegistRealAuthActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplussdk.api.Billing;
import com.lenovo.pop.ui.QuiteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game facade's jobs from the example game. */
@RunWith(RobolectricTestRunner.class)
public class GameApiTest {
	private final Cashier cashier = new Cashier();
	/**
	 * Callback results as "ok:data" strings, in the order they arrive.
	 */
	private final List<String> results = new ArrayList<>();

	@Before
	public void start() throws Exception {
		cashier.start();
	}

	@After
	public void stop() throws Exception {
		cashier.stop();
	}

	@Test
	public void initChecksTheAppIdAndLoadsTheCashier() throws Exception {
		try {
			// Cashier.start already inited with APP_ID, so a second init with another id throws.
			LenovoGameApi.doInit(cashier.game, "game999");
			fail("an app id other than the manifest's must not init");
		} catch (RuntimeException expected) {
		}
		// The goods map is filled only after init answers, so the test waits for it; G2 is the
		// goods billing() registered as Sword.
		Billing.waitUntil(() -> PayInitManager.INIT.goodsMap != null);
		assertEquals("Sword", PayInitManager.INIT.goodsMap.get("G2").feeName);
		assertTrue(Cashier.billing().requests().contains("/cashier/init"));
	}

	@Test
	public void autoLoginGivesTheLoggedInPlayer() throws Exception {
		LenovoGameApi.doAutoLogin(cashier.game, (ok, data) -> results.add(ok + ":" + data));
		Billing.waitUntil(() -> shadowOf(cashier.game).peekNextStartedActivity() != null);
		// Auto-login opens two screens in turn, and each is awaited before it is checked.
		next(cashier.game, StartLoginingGameActivity.class);
		Billing.waitUntil(() -> shadowOf(cashier.game).peekNextStartedActivity() != null);
		next(cashier.game, KeyLoginActivity.class);
		Billing.waitUntil(() -> !results.isEmpty());
		assertTrue(results.toString(), results.get(0).startsWith("true:"));
	}

	@Test
	public void quitShowsTheQuitDialog() throws Exception {
		LenovoGameApi.doQuit(cashier.game, (ok, data) -> results.add(ok + ":" + data));
		next(cashier.game, QuiteActivity.class);
	}

	@Test
	public void realNameCheckAsksAnUncertifiedPlayerToRegister() throws Exception {
		LenovoGameApi.doCheckRealAuth(cashier.game, cashier.st, new OnAuthVerifyListener() {
			public void onBackSuccess(boolean verified, int code, String msg) {
				results.add("success:" + verified);
			}

			public void onBackFailed(int code, String msg) {
				results.add("failed:" + code);
			}
		});
		// The player is sent to the real-name registration screen, and no listener method has run
		// by then, so results stays empty.
		Billing.waitUntil(() -> shadowOf(cashier.game).peekNextStartedActivity() != null);
		next(cashier.game, RegistRealAuthActivity.class);
		assertEquals("[]", results.toString());
	}
}
