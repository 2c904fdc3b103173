package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.lenovo.lps.service.send.SingleSendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J13: with send type 3 from the server, events go out through the single-send service of another
 * app (its stand-in in the example host) instead of the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSendTest extends HostTestBase {

	@Override
	protected void beforeLaunch() {
		String config = "[{\"SendType\":\"3\"},{\"ServerUrl\":\"" + collector.baseUrl() + "\"},{\"ConfigServerUrl\":\""
				+ collector.baseUrl() + "\"}]";
		collector.setServerConfig("GAME0001TOKEN", config);
		app.getSharedPreferences("reaper", 0).edit().putString("SendType", "3").commit();
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
				new ComponentName("com.lenovo.lps.service", "com.lenovo.lps.service.send.SingleSendService"),
				Robolectric.setupService(SingleSendService.class).onBind(null));
		SingleSendService.SENT.clear();
	}

	@Test
	public void eventsGoThroughTheSingleSendService() throws Exception {
		tracker.trackEvent("shop", "buy");
		await("sent through the service", () -> {
			for (String line : SingleSendService.SENT) {
				if (line.contains("\u0001shop\u0001buy\u0001")) {
					return true;
				}
			}
			return false;
		});
		assertTrue(collector.received("/reaper/server/report3").isEmpty());
	}
}
