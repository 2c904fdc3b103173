/*
 * Opens a plain Activity after the player has logged in, keeps it in the foreground for at least
 * two seconds, closes it, and checks the last OnLineStatics log for a count of at least 2.
 */
package com.example.reapergame;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Online-time statistics, as the game facade's init registers them, over a screen of the game. */
@RunWith(RobolectricTestRunner.class)
public class GameOnlineTimeTest {

	@Test
	public void closingAScreenReportsTheSecondsInTheForeground() throws Exception {
		Cashier cashier = new Cashier().start();
		try {
			ActivityController<Activity> level = Robolectric.buildActivity(Activity.class).setup();
			Thread.sleep(2000);
			level.pause().stop().destroy();

			List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("OnLineStatics");
			assertTrue(reports.toString(), !reports.isEmpty());
			String message = reports.get(reports.size() - 1).msg;
			// The number is the text after the full-width colon in the log message.
			assertTrue(message, Integer.parseInt(message.substring(message.indexOf('：') + 1)) >= 2);
		} finally {
			cashier.stop();
		}
	}
}
