package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import com.example.reapergame.R;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import stubs.collector.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest extends HostTestBase {

	/** J1: the game's first screen starts the SDK, which fetches its server config at once. */
	@Test
	public void startingTheGameStartsTheSdk() throws Exception {
		assertTrue(tracker.isTrackerInitialized());
		await("server config", () -> !collector.received("/reaper/server/config2").isEmpty());
		assertEquals("GAME0001TOKEN", collector.received("/reaper/server/config2").get(0).query.get("appkey"));
	}

	/** An event file left by an older SDK version in the game's files folder is taken up and removed. */
	@Test
	public void legacyEventFileIsTakenUp() throws Exception {
		java.io.File file = new java.io.File(android.os.Environment.getDataDirectory(),
				"data/" + app.getPackageName() + "/files/lenovo_reaper.db3");
		file.getParentFile().mkdirs();
		file.createNewFile();
		new com.lenovo.lps.reaper.sdk.task.UpgradeDispatchTask(app).run();
		assertFalse(file.exists());
	}

	/** The SDK's debug log stays off without the debug marker file, until the game turns it on. */
	@Test
	public void debugLogOnlyWhenTheGameTurnsItOn() throws Exception {
		tracker.disableReport();
		ShadowLog.clear();
		tracker.trackEvent("shop", "look", "shield", 1);
		await("stored event", () -> stored("shop").size() == 1);
		assertTrue(ShadowLog.getLogsForTag("AnalyticsTrackerLog").stream().allMatch(log -> log.type == Log.ERROR));
		tracker.showLog(true);
		try {
			tracker.trackEvent("shop", "look", "helmet", 1);
			await("debug log", () -> ShadowLog.getLogsForTag("AnalyticsTrackerLog").stream().anyMatch(log -> log.type == Log.DEBUG));
		} finally {
			tracker.showLog(false);
		}
	}

	/** J2, J9: an event is stored, and dispatchNow posts it with its CRC to the collector. */
	@Test
	public void customEventReachesTheCollector() throws Exception {
		tracker.disableReport();
		tracker.trackEvent("shop", "buy", "sword", 3);
		await("stored event", () -> stored("shop").size() == 1);
		collector.received("/reaper/server/report3").clear();
		tracker.enableReport();
		tracker.dispatchNow();
		await("report", () -> tracker.countEvent() == 0);
		List<CollectorServer.Received> reports = collector.received("/reaper/server/report3");
		assertFalse(reports.isEmpty());
		CollectorServer.Received report = reports.get(reports.size() - 1);
		CRC32 crc = new CRC32();
		crc.update(report.body);
		assertEquals(String.valueOf(crc.getValue()), report.headers.get("").get(0));
	}

	/** J3: begin and end of an action give a __DURA__ event with the time spent as its label. */
	@Test
	public void durationEvent() throws Exception {
		tracker.disableReport();
		tracker.trackEventBegin("level1");
		Thread.sleep(50);
		tracker.trackEventEnd("level1");
		await("duration", () -> stored("__DURA__").size() == 1);
		Event e = stored("__DURA__").get(0);
		assertEquals("level1", e.getAction());
		assertTrue(Long.parseLong(e.getLabel()) >= 50);
	}

	/** J4: the game screen, a ReaperActivity, reports its page view and leave, and user actions. */
	@Test
	public void pageAndUserActionTracking() throws Exception {
		tracker.disableReport();
		game.get().findViewById(R.id.reaper_game_play).performClick();
		game.pause().resume();
		await("page events", () -> pageValues().contains(3.0) && pageValues().contains(2.0)
				&& stored("__NEWUA__").size() == 1);
		assertEquals("GameActivity", stored("__PAGEVIEW__").get(0).getAction());
		assertEquals("tap", stored("__NEWUA__").get(0).getAction());
	}

	private List<Double> pageValues() {
		List<Double> values = new java.util.ArrayList<Double>();
		for (Event e : stored("__PAGEVIEW__")) {
			values.add(e.getValue());
		}
		return values;
	}

	/** J5: an uncaught exception is reported with its root cause, then handed on. */
	@Test
	public void crashReport() throws Exception {
		tracker.disableReport();
		Throwable crash = new RuntimeException("outer", new IllegalStateException("root"));
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		await("crash event", () -> stored("__THROWABLE__").size() == 1);
		Event e = stored("__THROWABLE__").get(0);
		assertEquals("java.lang.IllegalStateException", e.getAction());
		assertTrue(e.getLabel().startsWith("root\n"));
		assertEquals(crash, handedOn.get(0));
	}

	/** J5: the crash is stored before it is handed on, though the SDK's workers are busy. */
	@Test
	public void crashIsStoredBeforeHandingOn() throws Exception {
		tracker.disableReport();
		CountDownLatch busy = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {
			TaskHandler.getInstance().submit(TaskHandler.OVERSEAS_TASK, () -> {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			});
		}
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			assertEquals(1, stored("__THROWABLE__").size());
		} finally {
			busy.countDown();
		}
	}

	/** J8: the user id set by the app is stamped on later events. */
	@Test
	public void userIdentity() throws Exception {
		tracker.disableReport();
		tracker.setUserId("player7", "GameID");
		tracker.trackEvent("shop", "buy");
		await("event", () -> stored("shop").size() == 1);
		assertEquals("player7", stored("shop").get(0).getUserId());
		assertEquals("GameID", stored("shop").get(0).getUserIdClass());
	}

	/** J10: the app's online configuration is fetched from the config server and read back. */
	@Test
	public void onlineConfiguration() throws Exception {
		collector.setAppParams("GAME0001TOKEN", "{\"bonus\":\"5\"}");
		// What the lenovo:forceUpdateConfig meta-data sets: the config is due at every update.
		ServerConfigStorage.getInstance().setForceRefresh(true);
		tracker.forceUpdateOnlineConfiguration();
		await("app params", () -> "5".equals(tracker.getOnlineConfiguration("bonus")));
		assertTrue(tracker.getOnlineConfigurationUpdateTimeInMills() > 0);
	}

	/** J6: the installed apps go out as __APPINFO__ events, package to version. */
	@Test
	public void installedAppsInventory() throws Exception {
		tracker.disableReport();
		tracker.trackInstalledApps(false);
		await("app inventory", () -> stored("__APPINFO__").size() == 1);
		Event e = stored("__APPINFO__").get(0);
		assertEquals("user", e.getAction());
		assertEquals("1.0_1", e.getParamMap().getExtraParams().get("com.example.reapergame"));
	}

	/** J6: with usage access, each app's time in the foreground within the report window goes out as an __APPINFO__ usage event. */
	@Test
	public void appUsageReport() throws Exception {
		tracker.disableReport();
		long now = System.currentTimeMillis();
		ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
		// The day's bucket also holds an hour shown 14 hours ago, before the 12-hour window.
		usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName("com.example.othergame").setFirstTimeStamp(now - 14 * 3600000).setLastTimeStamp(now)
				.setTotalTimeInForeground(3660000).build());
		usage.addEvent("com.example.othergame", now - 14 * 3600000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usage.addEvent("com.example.othergame", now - 13 * 3600000, UsageEvents.Event.MOVE_TO_BACKGROUND);
		usage.addEvent("com.example.othergame", now - 3600000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usage.addEvent("com.example.othergame", now - 3540000, UsageEvents.Event.MOVE_TO_BACKGROUND);
		tracker.trackAppUsageData();
		await("usage event", () -> stored("__APPINFO__").size() == 1);
		assertEquals("60000", stored("__APPINFO__").get(0).getParamMap().getExtraParams().get("com.example.othergame"));
	}

	/** J7: a network check records a __DETECT__ event; without traffic permission it probes nothing. */
	@Test
	public void networkDetection() throws Exception {
		tracker.disableReport();
		tracker.trackHttpDetectEvent(collector.baseUrl());
		await("detect event", () -> stored("__DETECT__").size() == 1);
		Event e = stored("__DETECT__").get(0);
		assertEquals(collector.baseUrl(), e.getParamMap().getName(1));
		assertEquals("TRAFFIC_NOT_PERMITTED", e.getParamMap().getValue(1));
	}

	/** J15: when the network comes up without a device id, the id server's id is taken and kept. */
	@Test
	public void deviceIdSync() throws Exception {
		await("assigned id read", () -> ConfigManager.getInstance().isDeviceIdFinished());
		app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		await("device id", () -> "D1".equals(ConfigManager.getInstance().getDeviceId()));
		assertTrue(android.provider.Settings.System.getString(app.getContentResolver(), "ReaperAssignedDeviceId")
				.startsWith("D1\u0001"));
	}
}
