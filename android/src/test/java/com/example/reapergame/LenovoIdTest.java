package com.example.reapergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.api.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.api.OnAuthVerifyListener;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.ui.FindPasswordActivity;
import com.lenovo.lsf.lenovoid.ui.FindPasswordConfirmActivity;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.RegistByPhoneActivity;
import com.lenovo.lsf.lenovoid.ui.RegistByPhoneConfirmActivity;
import com.lenovo.lsf.lenovoid.ui.RegistRealAuthActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.ui.WebViewActivity;
import com.lenovo.lsf.lenovoid.ui.minewebview.HomeHtmlActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.servers.AccountServer;

/** The account SDK as the example game uses it, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LenovoIdTest {
	static final String REALM = "reapergame.example";
	static final String PHONE = "13800000001";
	/** One server for the class: the SDK reads its address once. */
	private static AccountServer account;
	private GameActivity game;

	@BeforeClass
	public static void startServer() throws Exception {
		account = new AccountServer();
		System.setProperty("lenovo.lds.server", account.baseUrl());
		System.setProperty("lenovo.game.server", account.baseUrl());
		System.setProperty("lenovo.gamecenter.server", account.baseUrl());
		account.addUser(PHONE, "secret1");
	}

	@AfterClass
	public static void stopServer() {
		account.stop();
		System.clearProperty("lenovo.lds.server");
		System.clearProperty("lenovo.game.server");
		System.clearProperty("lenovo.gamecenter.server");
	}

	@Before
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		// the login screen drops a tap within half a second of the last one (the previous test's)
		Thread.sleep(500);
		// the analytics SDK reports to and asks for its settings from a free port here, not the manifest's
		// (the account stand-in takes no events and has no settings to give)
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("lenovo:customReaperServer", account.baseUrl());
		app.getSharedPreferences("reaper", 0).edit().putString("ConfigServerUrl", account.baseUrl()).commit();
		// an installed app has a signing certificate (the SDK sends its key's digest)
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1})};
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		final boolean[] inited = new boolean[1];
		LenovoIDApi.init(game, "1.0", () -> inited[0] = true);
		assertTrue(inited[0]);
	}

	@After
	public void stop() throws Exception {
		LenovoIDApi.unInit(game);
	}

	@Test
	public void loginScreenRefusesAnEmptyAccountAndAWrongPassword() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.getStData(game, REALM, (ok, data) -> result.set(ok + ":" + data));
		Activity login = next(game, PsLoginCommonActivity.class);
		type(login, "et_password", "secret1");
		click(login, "b_login");
		assertEquals(string(login, "com_lenovo_lsf_lenovouser_login_error5"), text(login, "tv_commonError"));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, "at_account", PHONE);
		type(login, "et_password", "wrong12");
		Thread.sleep(600); // the screen drops a second tap within half a second
		click(login, "b_login");
		next(login, StartLoginingGameActivity.class);
		// the server refuses the password: back on the login screen, nobody is signed in
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PsLoginCommonActivity.class.getName(), again.getComponent().getClassName());
		assertNull(result.get());
		assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(game));
	}

	@Test
	public void signedInUserHasStatusNameIdTgtAndSilentSt() throws Exception {
		assertTrue(signIn().startsWith("ST-"));
		assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(game));
		assertEquals(PHONE, LenovoIDApi.getUserName(game));
		assertNotNull(LenovoIDApi.getTgtData(game));
		AtomicReference<String> st = new AtomicReference<>();
		new Thread(() -> st.set(LenovoIDApi.getStData(game, REALM))).start();
		waitFor(() -> st.get() != null);
		assertTrue(st.get(), st.get().startsWith("ST-"));
		assertEquals("10001", LenovoIDApi.getUserId(game, st.get(), REALM).getUserId());

		// quick login goes straight to the ticket, no login screen
		AtomicReference<String> quick = new AtomicReference<>();
		LenovoIDApi.getStDataByQuickLogin(game, REALM, (ok, data) -> quick.set(ok + ":" + data), false, null);
		next(game, StartLoginingGameActivity.class);
		waitFor(() -> quick.get() != null);
		assertTrue(quick.get(), quick.get().startsWith("true:ST-"));
	}

	@Test
	public void expiredSessionLogsOutAndTellsTheListener() throws Exception {
		signIn();
		boolean[] loggedOut = new boolean[1];
		LenovoIDApi.setLogoutFinishListener(() -> loggedOut[0] = true);
		account.expireTickets();
		LenovoIDApi.getStData(game, REALM, (ok, data) -> { });
		waitFor(() -> loggedOut[0]);
		// the SDK asks for a new login
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(PsLoginCommonActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountPageSignsInWelcomesAndShowsTheToolbar() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.showAccountPage(game, REALM, (ok, data) -> result.set(ok + ":" + data));
		login(next(game, PsLoginCommonActivity.class), PHONE, "secret1");
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Activity welcome = next(game, KeyLoginActivity.class);
		assertEquals(PHONE, text(welcome, "keylogin_name"));
		waitFor(() -> result.get() != null);
		assertTrue(result.get(), result.get().startsWith("true:ST-"));

		// the floating toolbar: the game center offers forum, gifts and "mine"; a tap opens them
		View ball = waitForWindow(android.widget.ImageView.class);
		long now = android.os.SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		ViewGroup row = waitForWindow(android.widget.LinearLayout.class);
		assertEquals(3, row.getChildCount());
		assertEquals("Forum", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getText().toString());
		// "mine" opens the user's page inside the game
		row.getChildAt(2).performClick();
		Intent mine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeHtmlActivity.class.getName(),
				game.getPackageManager().resolveActivity(mine, 0).activityInfo.name);
		Activity page = Robolectric.buildActivity(HomeHtmlActivity.class, mine).setup().get();
		ViewGroup frame = (ViewGroup) page.findViewById(id(page, "base_html_web_view_frame_layout"));
		WebView web = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof WebView) {
				web = (WebView) frame.getChildAt(i);
			}
		}
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(account.baseUrl() + "mine"));
	}

	@Test
	public void findPasswordByCodeSetsTheNewPasswordAndSignsIn() throws Exception {
		account.addUser("13800000004", "oldpass1");
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.getStData(game, REALM, (ok, data) -> result.set(ok + ":" + data));
		Activity login = next(game, PsLoginCommonActivity.class);
		type(login, "at_account", "13800000004");
		click(login, "b_findPW");
		Activity find = next(login, FindPasswordActivity.class);
		click(find, "btn_findpwd_next");
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		Activity confirm = next(find, FindPasswordConfirmActivity.class);
		type(confirm, "et_findpwd_confirm_verify_code", account.codeFor("13800000004"));
		type(confirm, "et_findpwd_confirm_new_password", "newsecret9");
		click(confirm, "btn_findpwd_confirm_ok_and_login");
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		next(confirm, StartLoginingGameActivity.class);
		waitFor(() -> result.get() != null);
		assertTrue(result.get(), result.get().startsWith("true:ST-"));
	}

	@Test
	public void registerByPhoneWithCaptchaAndSmsCode() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.getStData(game, REALM, (ok, data) -> result.set(ok + ":" + data));
		Activity login = next(game, PsLoginCommonActivity.class);
		click(login, "b_register");
		Activity step1 = next(login, RegistByPhoneActivity.class);
		waitFor(() -> account.captchaFor(LenovoIdServerApi.imageCodeTag) != null);
		type(step1, "phone_etext", "13900000002");
		type(step1, "et_imagecode", "00");
		click(step1, "regist_btn");
		// a wrong captcha is refused
		waitFor(() -> text(step1, "error_msg").length() > 0);
		assertNull(account.codeFor("13900000002"));
		// a new captcha image comes after the failure; read it once the screen stops reloading it
		String[] tag = new String[1];
		waitFor(() -> {
			String now = LenovoIdServerApi.imageCodeTag;
			boolean settled = now.equals(tag[0]) && account.captchaFor(now) != null;
			tag[0] = now;
			Thread.sleep(200);
			return settled;
		});
		type(step1, "et_imagecode", account.captchaFor(tag[0]));
		click(step1, "regist_btn");
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		Activity step2 = next(step1, RegistByPhoneConfirmActivity.class);
		type(step2, "verify_code_etext", account.codeFor("13900000002"));
		click(step2, "commit_btn");
		waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
		next(step2, StartLoginingGameActivity.class);
		waitFor(() -> result.get() != null);
		assertTrue(result.get(), result.get().startsWith("true:ST-"));
		assertEquals("13900000002", LenovoIDApi.getUserName(game));
	}

	@Test
	public void realmThatAsksForConsentOpensTheWebLoginPage() throws Exception {
		signIn();
		account.requireWebLogin("consent.example");
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.getStData(game, "consent.example", (ok, data) -> result.set(ok + ":" + data));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(account.baseUrl() + "weblogin?"));
		Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = web.findViewById(id(web, "webview"));
		// a link to another site opens outside, away from the page's bridges; one on the account site loads in place
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page");
		assertEquals("http://other.example/page", shadowOf(web).getNextStartedActivity().getDataString());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, account.baseUrl() + "help");
		assertEquals(account.baseUrl() + "help", shadowOf(view).getLastLoadedUrl());
		// the page's script reports the user's consent with the ticket reply
		Object bridge = shadowOf(view).getJavascriptInterface("LenovoID");
		java.lang.reflect.Method agree = bridge.getClass().getMethod("getUSTbyUserAuthorize", String.class, String.class);
		agree.setAccessible(true);
		agree.invoke(bridge, "1", account.webLoginConsent(PHONE));
		waitFor(() -> result.get() != null);
		assertTrue(result.get(), result.get().startsWith("true:ST-"));
		// a refusal with no one listening closes the page
		WebViewActivity.setCallBack(null);
		Activity denied = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		Object refuse = shadowOf((WebView) denied.findViewById(id(denied, "webview"))).getJavascriptInterface("LenovoID");
		agree.invoke(refuse, "0", "<Error><Code>USS-0195</Code></Error>");
		assertTrue(denied.isFinishing());
	}

	@Test
	public void oneKeyRegistrationSendsItsSmsAndSignsIn() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		StartLoginingGameActivity.setCallback((ok, data) -> result.set(ok + ":" + data));
		Intent intent = new Intent(game, StartLoginingGameActivity.class).putExtra("rid", REALM).putExtra("startgametype", 0);
		StartLoginingGameActivity screen = Robolectric.buildActivity(StartLoginingGameActivity.class, intent).setup().get();
		// the user grants the SMS permission: one-key registration starts
		screen.onRequestPermissionsResult(101, new String[] {"android.permission.SEND_SMS"}, new int[] {0});
		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		String body = sms.getLastSentTextMessageParams().getText();
		assertEquals("10690000", sms.getLastSentTextMessageParams().getDestinationAddress());
		// the SMS gateway passes the message on to the server
		account.oneKeySmsReceived(body.substring("REG ".length()), "13700000003");
		waitFor(() -> result.get() != null);
		assertTrue(result.get(), result.get().startsWith("true:ST-"));
	}

	@Test
	public void realNameCheckOpensTheFormAndCertifies() throws Exception {
		String st = signIn();
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.doCheckRealAuth(game, st, new OnAuthVerifyListener() {
			@Override
			public void onBackSuccess(boolean verified, int args, String pi) {
				result.set(verified + ":" + args + ":" + pi);
			}

			@Override
			public void onBackFailed(int code, String message) {
				result.set("failed:" + code);
			}
		});
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegistRealAuthActivity.class.getName(), form.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(RegistRealAuthActivity.class, form).setup().get();
		type(page, "et_real_name", "Zhang San");
		type(page, "et_id_number", "110101199001011234");
		click(page, "btn_real_auth_commit");
		waitFor(() -> result.get() != null);
		assertEquals("true:18:pi-10001", result.get());
		assertTrue(account.isCertified("10001"));
	}

	/** Signs in through the login screen; returns the ST. */
	private String signIn() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		LenovoIDApi.getStData(game, REALM, (ok, data) -> result.set(data));
		login(next(game, PsLoginCommonActivity.class), PHONE, "secret1");
		waitFor(() -> result.get() != null);
		return result.get();
	}

	private static void login(Activity login, String name, String password) {
		type(login, "at_account", name);
		type(login, "et_password", password);
		click(login, "b_login");
		next(login, StartLoginingGameActivity.class);
	}

	static Activity next(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static String string(Activity a, String name) {
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	static String text(Activity a, String id) {
		return ((TextView) a.findViewById(id(a, id))).getText().toString();
	}

	static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(id(a, id))).setText(text);
	}

	static void click(Activity a, String id) {
		a.findViewById(id(a, id)).performClick();
	}

	/** The newest overlay window of the given view type. */
	@SuppressWarnings("unchecked")
	static <T extends View> T waitForWindow(Class<T> type) throws Exception {
		android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(() -> {
			List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
			for (int i = views.size() - 1; i >= 0; i--) {
				if (type.isInstance(views.get(i)) && views.get(i).getClass() != View.class) {
					found.set((T) views.get(i));
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** Runs the main looper (and its clock) until the condition holds; background work runs meanwhile. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
