package com.example.reapergame;

import static com.example.reapergame.LenovoIdTest.click;
import static com.example.reapergame.LenovoIdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.api.LenovoIDApi;
import com.lenovo.lsf.lenovoid.ui.AdvertisementActivity;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.ui.FlexibleActivity;
import com.lenovo.pop.ui.QuiteActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.collector.CollectorServer;
import stubs.servers.AdServer;

/** The pop-up ad SDK as the example game uses it, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PopAdsTest {
	private static AdServer ads;
	private static CollectorServer collector;
	private GameActivity game;

	@BeforeClass
	public static void startServer() throws Exception {
		ads = new AdServer();
		System.setProperty("lenovo.pop.server", ads.baseUrl());
		collector = new CollectorServer(0);
		collector.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ads.stop();
		collector.stop();
		System.clearProperty("lenovo.pop.server");
	}

	@Before
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		// the analytics SDK's collector and config server: the stand-in on a free port, not the manifest's
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("lenovo:customReaperServer", collector.baseUrl());
		app.getSharedPreferences("reaper", 0).edit().putString("ConfigServerUrl", collector.baseUrl()).commit();
		// the device has a mounted card with free space (ad images are downloaded to it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ads.setTimes(3);
		ads.setRichTextAds("[]");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		List<String> init = new ArrayList<>();
		PopWindowApi.initForGameSDK(game, (ok, msg) -> init.add(msg));
	}

	/** An image ad for slot id; type 0 plain, 1 V-coin, 2 activation code; times in ms. */
	private String ad(String id, int type, long begin, long end) {
		return "{\"adwordid\":\"" + id + "\",\"version\":\"1\",\"beginTime\":" + begin + ",\"endTime\":" + end
				+ ",\"\":\"" + ads.baseUrl() + "img/" + id + ".png\",\"weburl\":\"" + ads.baseUrl() + "page/" + id
				+ "\",\"buttonName\":\"Go\",\"adwordtype\":\"1\",\"loginadType\":" + type
				+ ",\"appAdwordId\":\"A" + id + "\",\"vbActivityId\":\"V" + id + "\",\"vcoineventid\":\"E" + id + "\"}";
	}

	private static final long DAY = 24 * 3600 * 1000L;

	/** Pops up the login ads; returns the screens it started, oldest first. */
	private List<Intent> popUp(List<String> results) throws Exception {
		PopWindowApi.popWindowForGameSDK(game, "10001", "13800000001", "ST-1", (ok, msg) -> results.add(ok + ":" + msg), false);
		List<Intent> started = new ArrayList<>();
		waitFor(() -> {
			for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null;) {
				started.add(0, i);
			}
			return !results.isEmpty() || started.stream().anyMatch(i -> i.getComponent().getClassName().equals(FlexibleActivity.class.getName()));
		});
		return started;
	}

	/** The image pop-up once its picture is on screen. */
	private static Activity shown(Intent image) throws Exception {
		Activity popup = Robolectric.buildActivity(FlexibleActivity.class, image).setup().get();
		ImageView picture = (ImageView) popup.findViewById(LenovoIdTest.id(popup, "iv_advertise"));
		waitFor(() -> picture.getDrawable() != null);
		return popup;
	}

	private Intent popUpImage() throws Exception {
		List<Intent> started = popUp(new ArrayList<>());
		return started.get(started.size() - 1);
	}

	@Test
	public void loginPopUpShowsRichTextAndImageAdOnceWithinTheDailyCap() throws Exception {
		long now = System.currentTimeMillis();
		ads.setTimes(1);
		ads.setImageAds("[" + ad("2", 0, -1, now + 10 * DAY) + "]");
		ads.setRichTextAds("[{\"adwordid\":\"R1\",\"version\":\"1\",\"beginTime\":-1,\"endTime\":" + (now + 10 * DAY)
				+ ",\"html\":\"<b>Season two</b>\",\"title\":\"News\",\"showButton\":\"1\",\"loginadType\":0}]");
		List<String> results = new ArrayList<>();
		List<Intent> started = popUp(results);
		assertEquals(2, started.size());
		Intent rich = started.get(0).getComponent().getClassName().equals(AdvertisementActivity.class.getName())
				? started.get(0) : started.get(1);
		Intent image = started.get(0) == rich ? started.get(1) : started.get(0);
		assertEquals(AdvertisementActivity.class.getName(), rich.getComponent().getClassName());
		assertEquals(FlexibleActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(ads.baseUrl() + "img/2.png", image.getStringExtra("imageUri"));
		assertTrue(ads.shows().contains("0:R1"));

		Activity news = Robolectric.buildActivity(AdvertisementActivity.class, rich).setup().get();
		((android.widget.CheckBox) news.findViewById(LenovoIdTest.id(news, "cb_nervershow"))).setChecked(true);
		click(news, "b_ok");
		Activity popup = Robolectric.buildActivity(FlexibleActivity.class, image).setup().get();
		click(popup, "iv_cha");
		assertTrue(results.contains("true:MSG_USER_CLOSE_POP"));

		// the same day again: the news is not shown again and the cap of one pop-up holds
		results.clear();
		assertTrue(popUp(results).isEmpty());
		assertEquals("false:同一天只显示3次", results.get(0));
	}

	@Test
	public void imageAdIsShownWithoutAFailureWhenTheRichTextListIsMissing() throws Exception {
		ads.setImageAds("[" + ad("2", 0, -1, System.currentTimeMillis() + DAY) + "]");
		ads.setRichTextAds("{");
		List<String> results = new ArrayList<>();
		List<Intent> started = popUp(results);
		assertTrue(results.toString(), results.isEmpty());
		assertEquals(FlexibleActivity.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
	}

	@Test
	public void imageAdOutsideItsTimeWindowIsNotShownAndTheFailureReachesTheCollector() throws Exception {
		ads.setImageAds("[" + ad("2", 0, 1000, 2000) + "]");
		// the game turns on the analytics SDK's debug log, which tells when the SDK takes the event
		AnalyticsTracker.getInstance().showLog(true);
		List<String> results = new ArrayList<>();
		assertTrue(popUp(results).isEmpty());
		assertEquals("false:图片下载失败", results.get(0));
		// the analytics SDK takes the failure event and posts what it holds to the collector
		waitFor(() -> ShadowLog.getLogsForTag("AnalyticsTrackerPass").stream()
				.anyMatch(log -> log.msg.contains("action = pop_login_fail_photo")));
		AnalyticsTracker.getInstance().showLog(false);
		AnalyticsTracker.getInstance().dispatchNow();
		waitFor(() -> AnalyticsTracker.getInstance().countEvent() == 0
				&& !collector.received("/reaper/server/post3").isEmpty());
	}

	@Test
	public void vcoinAdExchangesOnceAndActivationCodeGoesToTheClipboard() throws Exception {
		long now = System.currentTimeMillis();
		ads.setImageAds("[" + ad("2", 1, -1, now + DAY) + "]");
		Intent image = popUpImage();
		Activity popup = shown(image);
		assertEquals("Get V-coins", ((TextView) popup.findViewById(LenovoIdTest.id(popup, "btn_close"))).getText().toString());
		click(popup, "btn_close");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		TextView toast = ShadowDialog.getLatestDialog().findViewById(LenovoIdTest.id(popup, "com_lenovo_toast_dialog_tv"));
		assertEquals("Received 50.0 V-coins", toast.getText().toString());
		Activity again = shown(image);
		click(again, "btn_close");
		waitFor(() -> "V-coins already received".equals(((TextView) ShadowDialog.getLatestDialog()
				.findViewById(LenovoIdTest.id(popup, "com_lenovo_toast_dialog_tv"))).getText().toString()));

		ads.setImageAds("[" + ad("2", 2, -1, now + DAY) + "]");
		image = popUpImage();
		Activity code = shown(image);
		click(code, "btn_close");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		waitFor(() -> clipboard.getText() != null);
		assertTrue(clipboard.getText().toString(), clipboard.getText().toString().startsWith("CODE-A2-"));
	}

	@Test
	public void quitDialogShowsTheRecommendedApps() throws Exception {
		long now = System.currentTimeMillis();
		String apps = "[{\\\"name\\\":\\\"Tetra\\\",\\\"packageName\\\":\\\"com.example.tetra\\\",\\\"iconAddr\\\":\\\""
				+ ads.baseUrl() + "img/t.png\\\",\\\"versioncode\\\":3},{\\\"name\\\":\\\"Racer\\\",\\\"packageName\\\":"
				+ "\\\"com.example.racer\\\",\\\"iconAddr\\\":\\\"" + ads.baseUrl() + "img/r.png\\\",\\\"versioncode\\\":7}]";
		ads.setImageAds("[" + ad("2", 0, -1, now + DAY) + ",{\"adwordid\":\"5\",\"version\":\"1\",\"beginTime\":-1,\"endTime\":"
				+ (now + DAY) + ",\"app\":\"" + apps + "\",\"loginadType\":0}]");
		popUp(new ArrayList<>());
		AtomicReference<String> quit = new AtomicReference<>();
		LenovoIDApi.quit(game, (ok, msg) -> quit.set(ok + ":" + msg));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(QuiteActivity.class.getName(), intent.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(QuiteActivity.class, intent).setup().get();
		GridView grid = (GridView) dialog.findViewById(LenovoIdTest.id(dialog, "applist"));
		assertEquals(2, grid.getAdapter().getCount());
		click(dialog, "btn_close_quit");
		assertEquals("true:MSG_USER_OPEN_POP", quit.get());
	}

	@Test
	public void splashImageLoadsAndAdImagesAreQueuedForDownload() throws Exception {
		long now = System.currentTimeMillis();
		ads.setImageAds("[" + ad("1", 0, -1, now + DAY) + "," + ad("2", 0, -1, now + DAY) + "]");
		popUp(new ArrayList<>());
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		waitFor(() -> shadowOf(downloads).getRequestCount() == 2);
		List<String> queued = new ArrayList<>();
		for (long id = 0; id <= 4; id++) {
			if (shadowOf(downloads).getRequest(id) != null) {
				queued.add(shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
			}
		}
		assertTrue(queued.toString(), queued.contains(ads.baseUrl() + "img/1.png") && queued.contains(ads.baseUrl() + "img/2.png"));

		AtomicReference<String> loaded = new AtomicReference<>();
		ImageView splash = new ImageView(game);
		PopWindowApi.showImage(game, splash, null, new ImageLoadingListener() {
			public void onLoadingStarted(String uri, android.view.View view) {
			}

			public void onLoadingFailed(String uri, android.view.View view, FailReason reason) {
				loaded.set("failed");
			}

			public void onLoadingComplete(String uri, android.view.View view, android.graphics.Bitmap bitmap) {
				loaded.set(uri);
			}

			public void onLoadingCancelled(String uri, android.view.View view) {
				loaded.set("cancelled");
			}
		});
		waitFor(() -> loaded.get() != null);
		assertEquals(ads.baseUrl() + "img/1.png", loaded.get());
	}

	@Test
	public void singleAppInitFetchesItsAdsAndItsImagePopUpShowsThePicture() throws Exception {
		ads.setImageAds("[" + ad("6", 0, -1, System.currentTimeMillis() + DAY) + "]");
		AtomicReference<String> fetched = new AtomicReference<>();
		PopWindowApi.initForSingle(game, (ok, msg) -> fetched.set(ok + ":" + msg));
		waitFor(() -> fetched.get() != null);
		assertTrue(fetched.get(), fetched.get().startsWith("true"));
		PopWindowApi.popWindow(game, "6", null, false);
		Intent image = shadowOf(game).getNextStartedActivity();
		assertEquals(ads.baseUrl() + "img/6.png", image.getStringExtra("imageUri"));
		shown(image);
	}
}
