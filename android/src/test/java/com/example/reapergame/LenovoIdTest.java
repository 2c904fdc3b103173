package com.example.reapergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.collector.CollectorServer;
import stubs.servers.AccountServer;

/** The account SDK as the example game uses it, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LenovoIdTest {
	static final String REALM = "reapergame.example";
	private AccountServer account;
	private CollectorServer collector;
	private GameActivity game;

	@Before
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		collector = new CollectorServer(18090);
		collector.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("reaper", 0).edit()
				.putString("ConfigServerUrl", collector.baseUrl()).commit();
		// an installed app has a signing certificate (the SDK sends its key's digest)
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new android.content.pm.Signature[] {new android.content.pm.Signature(new byte[] {1})};
		account = new AccountServer();
		System.setProperty("lenovo.lds.server", account.baseUrl());
		System.setProperty("lenovo.game.server", account.baseUrl());
		System.setProperty("lenovo.gamecenter.server", account.baseUrl());
		account.addUser("13800000001", "secret1");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		final boolean[] inited = new boolean[1];
		LenovoIDApi.init(game, "1.0", () -> inited[0] = true);
		assertTrue(inited[0]);
	}

	@After
	public void stop() throws Exception {
		LenovoIDApi.unInit(game);
		account.stop();
		collector.stop();
	}

	@Test
	public void loginScreenGivesAnSt() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.getStData(game, REALM, (ok, data) -> result.set(ok + ":" + data));
		Activity login = next(game, PsLoginCommonActivity.class);
		type(login, "at_account", "13800000001");
		type(login, "et_password", "secret1");
		click(login, "b_login");
		next(login, StartLoginingGameActivity.class);
		waitFor(() -> result.get() != null);
		System.out.println("RESULT " + result.get());
		assertTrue(result.get(), result.get().startsWith("true:ST-"));
	}

	static Activity next(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(id(a, id))).setText(text);
	}

	static void click(Activity a, String id) {
		a.findViewById(id(a, id)).performClick();
	}

	/** Runs the main looper until the condition holds (background work runs meanwhile). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
