package com.lenovo.lsf.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Online-time statistics as doInit registers them, over a screen of the game. */
@RunWith(RobolectricTestRunner.class)
public class OnLineStatisticsClassTest {

	@Test
	public void closingAScreenReportsTheSecondsInTheForeground() throws Exception {
		final List<String> reports = new ArrayList<>();
		OnLineStatisticsClass statistics = new OnLineStatisticsClass();
		statistics.init(RuntimeEnvironment.getApplication());
		statistics.setOnLineImpl(new OnLineImpl() {
			public void onReportAlive() {
			}

			public void onReportDuration(String durationTime) {
				reports.add(durationTime);
			}
		});
		long start = System.currentTimeMillis();
		ActivityController<Activity> level = Robolectric.buildActivity(Activity.class).setup();
		Thread.sleep(2000);
		level.pause().stop().destroy();

		long seconds = (System.currentTimeMillis() - start) / 1000;
		assertEquals(1, reports.size());
		assertTrue(reports + " in " + seconds, Integer.parseInt(reports.get(0)) >= 2 && Integer.parseInt(reports.get(0)) <= seconds + 1);
	}
}
