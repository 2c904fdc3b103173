package com.example.reapergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.collector.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private CollectorServer collector;

	@Before
	public void startCollector() throws Exception {
		ShadowLog.stream = System.out;
		collector = new CollectorServer(18090);
		collector.start();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("reaper", 0).edit().putString("ConfigServerUrl", collector.baseUrl()).commit();
	}

	@After
	public void stopCollector() throws Exception {
		collector.stop();
	}

	@Test
	public void gameTapsReachTheCollector() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		activity.findViewById(R.id.reaper_game_play).performClick();
		assertEquals("1", ((TextView) activity.findViewById(R.id.reaper_game_score)).getText().toString());
		com.lenovo.lps.reaper.sdk.AnalyticsTracker.getInstance().dispatchNow();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && collector.received("/reaper/server/report3").isEmpty()
				&& collector.received("/reaper/server/post3").isEmpty()) {
			Thread.sleep(200);
		}
		Thread.sleep(3000);
		for (String p : new String[] {"/reaper/server/report3", "/reaper/server/post3", "/reaper/server/config2", "/reaper/server/appparams", "/reaper/server/didsync", "/reaper/server/message2"}) {
			System.out.println("RECEIVED " + p + " " + collector.received(p).size());
		}
		assertTrue(!collector.received("/reaper/server/report3").isEmpty());
	}
}
