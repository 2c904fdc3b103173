/*
 * Checks that the game-tracking calls write events of the expected categories into the analytics
 * SDK's local store, and that the store drains to the collector once reporting is back on. Each
 * test first disables reporting so events stay stored long enough to be read through the inherited
 * stored helper. It then polls with await, because the SDK writes on its own threads. The
 * heartbeat test runs ForegroundMonitor's timer task by hand after setting the top running task,
 * and the payment test checks how the extras of successive payment steps are merged.
 */
package com.example.reapergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.lenovo.lps.gamesdk.GameRole;
import com.lenovo.lps.gamesdk.GameTracker;
import com.lenovo.lps.gamesdk.GameTracker.Item.UseCause;
import com.lenovo.lps.gamesdk.task.ForegroundMonitor;
import com.lenovo.lps.reaper.sdk.HostTestBase;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The game tracking of 004 (GameTracker, the heartbeat, payment and logout parameters) in the
 * example host: events are read back from the SDK's store, then reported to the collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTrackingTest extends HostTestBase {

	/** J16 */
	@Test
	public void gameEventsReachTheCollector() throws Exception {
		// With reporting off, events stay in the store; a report would remove them before they
		// could be read.
		tracker.disableReport();
		GameRole role = GameTracker.setRole(game.get(), "knight7");
		role.setServerId("east1");
		role.setLevel(12);
		GameTracker.Area.trackIn("forest");
		GameTracker.Item.trackUse("sword", 2, 30, UseCause.USE);
		GameTracker.Mission.trackAccept("m1");
		GameTracker.Mission.trackComplete("m1");
		GameTracker.Mission.trackFail("m2");
		GameTracker.Mission.trackCancel("m3");
		// Each of the four mission calls stores one event, hence four; the counts are polled
		// because the writes happen off the test thread.
		await("game events", () -> stored("__AREA__").size() == 1 && stored("__ITEM__").size() == 1
				&& stored("__MISSION__").size() == 4);

		Event area = stored("__AREA__").get(0);
		// Parameter slot 5 carries the role name set through setRole above.
		assertEquals("IN forest knight7", line(area) + " " + area.getParamValue(5));
		Event item = stored("__ITEM__").get(0);
		// The use count 2 comes back as the event value, a double, hence 2.0; the item, the 30 and
		// the cause sit in parameters 1 to 3.
		assertEquals("USE sword 2.0", line(item) + " " + item.getValue());
		assertEquals("sword 30 USE", item.getParamValue(1) + " " + item.getParamValue(2) + " " + item.getParamValue(3));
		List<String> missions = new ArrayList<String>();
		for (Event e : stored("__MISSION__")) {
			missions.add(line(e));
		}
		// The store's order is not relied on, so the lines are sorted before comparing.
		Collections.sort(missions);
		assertEquals("[ACCEPT m1, CANCEL m3, COMPLETE m1, FAIL m2]", missions.toString());

		tracker.enableReport();
		tracker.dispatchNow();
		// An empty mission store shows the report went out and its events were removed.
		await("report", () -> stored("__MISSION__").isEmpty());
		assertFalse(collector.received("/reaper/server/report3").isEmpty());
	}

	/** J17 */
	@Test
	public void heartbeatReportsAtGrowingIntervalsWhileTheGameIsOnTop() throws Exception {
		tracker.disableReport();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, GameActivity.class);
		ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// The heartbeat only counts time while the game's activity is the top task in
		// ActivityManager's running-task list.
		tasks.setTasks(Collections.singletonList(top));
		GameRole role = GameTracker.setRole(app, "knight7");
		role.setServerId("east1");
		role.setLevel(12);

		// Seven runs of the 10 s timer: reports after 10, then 20, then 30 s more on top.
		ForegroundMonitor.HeartbeatTask heartbeat = new ForegroundMonitor(app).new HeartbeatTask();
		// Seven 10 s ticks: beats fall at tick 1 (10 s on top), tick 3 (20 s more, 30 total) and
		// tick 6 (30 s more, 60 total); tick 7 only adds time.
		for (int i = 0; i < 7; i++) {
			heartbeat.run();
		}
		await("heartbeats", () -> stored("__HB__").size() == 3);
		// The monitor that the SDK started keeps running after the test; the game leaves the top.
		tasks.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		List<String> beats = new ArrayList<String>();
		for (Event e : stored("__HB__")) {
			// Value is the interval since the previous beat, parameter 1 the total time on top,
			// and parameters 3 and 4 the server id and level from the role.
			beats.add(e.getValue() + "/" + e.getParamValue(1) + "/" + e.getParamValue(3) + "/" + e.getParamValue(4));
		}
		Collections.sort(beats);
		assertEquals("[10.0/10/east1/12, 20.0/30/east1/12, 30.0/60/east1/12]", beats.toString());
	}

	/** J18 */
	@Test
	public void paymentStepsAndLogoutCarryTheirParameters() throws Exception {
		tracker.disableReport();
		tracker.setUserId("10086");
		// The logout event picks up the user id set just before as its first parameter.
		tracker.trackEvent("lenovoid_logout", "clk_logout_r_s", "", 0);
		tracker.trackEvent("IBayEvent", "Pay00", "", 0, extras("exOrderNo", "o1", "price", "600"));
		tracker.trackEvent("IBayEvent", "Pay01", "", 0, extras("exOrderNo", "o1", "transid", "t1"));
		tracker.trackEvent("IBayEvent", "Pay04", "", 0, extras("transid", "t1", "result", "ok"));
		await("payment events", () -> stored("lenovoid_logout").size() == 1 && stored("IBayEvent").size() == 3);

		Event logout = stored("lenovoid_logout").get(0);
		assertEquals("LenovoID=10086", logout.getParamName(1) + "=" + logout.getParamValue(1));
		for (Event e : stored("IBayEvent")) {
			if (e.getAction().equals("Pay04")) {
				// Pay04 itself passed only transid and result, yet its extras also hold the order
				// number and price from the earlier steps of the same order; the TreeMap sorts the
				// keys so the text is stable.
				assertEquals("{exOrderNo=o1, price=600, result=ok, transid=t1}",
						new TreeMap<Object, Object>(e.getParamMap().getExtraParams()).toString());
			}
		}
	}

	/**
	 * Reads the arguments as key, value pairs, so it expects an even count.
	 */
	private static ParamMap extras(String... keyValues) {
		ParamMap params = new ParamMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.putExtra(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/**
	 * Action and label joined by a space, the form the assertions compare.
	 */
	private static String line(Event e) {
		return e.getAction() + " " + e.getLabel();
	}
}
