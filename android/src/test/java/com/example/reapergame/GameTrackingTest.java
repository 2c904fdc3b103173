package com.example.reapergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.lenovo.lps.gamesdk.GameRole;
import com.lenovo.lps.gamesdk.GameTracker;
import com.lenovo.lps.gamesdk.GameTracker.Item.UseCause;
import com.lenovo.lps.gamesdk.task.ForegroundMonitor;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.collector.CollectorServer;

/**
 * The game tracking of 004 (GameTracker, the heartbeat, payment and logout parameters) in the
 * example host: events are read back from the SDK's store, then reported to the collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTrackingTest {

	private CollectorServer collector;
	private GameActivity activity;

	@Before
	public void startGame() throws Exception {
		collector = new CollectorServer(18090);
		collector.start();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("reaper", 0).edit().putString("ConfigServerUrl", collector.baseUrl()).commit();
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void stopCollector() throws Exception {
		collector.stop();
	}

	@Test
	public void gameEventsReachTheCollector() throws Exception {
		GameRole role = GameTracker.setRole(activity, "knight7");
		role.setServerId("east1");
		role.setLevel(12);
		GameTracker.Area.trackIn("forest");
		GameTracker.Item.trackUse("sword", 2, 30, UseCause.USE);
		GameTracker.Mission.trackAccept("m1");
		GameTracker.Mission.trackComplete("m1");
		GameTracker.Mission.trackFail("m2");
		GameTracker.Mission.trackCancel("m3");

		List<Event> area = stored("__AREA__", 1);
		assertEquals("IN forest knight7", line(area.get(0)) + " " + area.get(0).getParamValue(5));
		Event item = stored("__ITEM__", 1).get(0);
		assertEquals("USE sword 2.0", line(item) + " " + item.getValue());
		assertEquals("sword 30 USE", item.getParamValue(1) + " " + item.getParamValue(2) + " " + item.getParamValue(3));
		List<String> missions = new ArrayList<String>();
		for (Event e : stored("__MISSION__", 4)) {
			missions.add(line(e));
		}
		Collections.sort(missions);
		assertEquals("[ACCEPT m1, CANCEL m3, COMPLETE m1, FAIL m2]", missions.toString());

		AnalyticsTracker.getInstance().dispatchNow();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !(stored("__MISSION__", 0).isEmpty()
				&& !collector.received("/reaper/server/report3").isEmpty())) {
			Thread.sleep(200);
		}
		assertTrue("reported and taken out of the store", stored("__MISSION__", 0).isEmpty());
		assertTrue(!collector.received("/reaper/server/report3").isEmpty());
	}

	@Test
	public void heartbeatReportsAtGrowingIntervalsWhileTheGameIsOnTop() throws Exception {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(activity, GameActivity.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		GameTracker.setRole(activity, "knight7").setServerId("east1");
		GameTracker.getRole().setLevel(12);

		// Seven runs of the 10 s timer: reports after 10, 20 and 30 s more in the foreground.
		ForegroundMonitor.HeartbeatTask heartbeat = new ForegroundMonitor(activity).new HeartbeatTask();
		for (int i = 0; i < 7; i++) {
			heartbeat.run();
		}
		List<String> beats = new ArrayList<String>();
		for (Event e : stored("__HB__", 3)) {
			beats.add(e.getValue() + "/" + e.getParamValue(1) + "/" + e.getParamValue(3) + "/" + e.getParamValue(4));
		}
		Collections.sort(beats);
		assertEquals("[10.0/10/east1/12, 20.0/30/east1/12, 30.0/60/east1/12]", beats.toString());
	}

	@Test
	public void paymentStepsAndLogoutCarryTheirParameters() throws Exception {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		tracker.setUserId("10086");
		tracker.trackEvent("lenovoid_logout", "clk_logout_r_s", "", 0);
		tracker.trackEvent("IBayEvent", "Pay00", "", 0, extras("exOrderNo", "o1", "price", "600"));
		tracker.trackEvent("IBayEvent", "Pay01", "", 0, extras("exOrderNo", "o1", "transid", "t1"));
		tracker.trackEvent("IBayEvent", "Pay04", "", 0, extras("transid", "t1", "result", "ok"));

		assertEquals("LenovoID=10086", paramOne(stored("lenovoid_logout", 1).get(0)));
		Event paid = null;
		for (Event e : stored("IBayEvent", 3)) {
			if (e.getAction().equals("Pay04")) {
				paid = e;
			}
		}
		assertEquals("{exOrderNo=o1, price=600, result=ok, transid=t1}",
				new java.util.TreeMap<Object, Object>(paid.getParamMap().getExtraParams()).toString());
	}

	private static ParamMap extras(String... keyValues) {
		ParamMap params = new ParamMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.putExtra(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	private static String line(Event e) {
		return e.getAction() + " " + e.getLabel();
	}

	private static String paramOne(Event e) {
		return e.getParamName(1) + "=" + e.getParamValue(1);
	}

	/**
	 * The events of a category in the SDK's store, once at least the given number is there.
	 */
	private static List<Event> stored(String category, int atLeast) throws Exception {
		DbManager store = new DbManager(ConfigManager.getInstance().getContext());
		store.open();
		List<Event> found = new ArrayList<Event>();
		long end = System.currentTimeMillis() + 10000;
		do {
			AnalyticsTracker.getInstance().forceFlush(true);
			found.clear();
			for (Event e : store.queryEvents()) {
				if (e.getCategory().equals(category)) {
					found.add(e);
				}
			}
		} while (found.size() < atLeast && System.currentTimeMillis() < end && sleep());
		return found;
	}

	private static boolean sleep() throws InterruptedException {
		Thread.sleep(200);
		return true;
	}
}
