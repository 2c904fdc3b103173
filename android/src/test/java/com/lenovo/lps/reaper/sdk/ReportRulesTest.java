/*
 * Robolectric tests of two reporting rules, using the collector, tracker and the stored and await
 * helpers inherited from HostTestBase. The first test stops the collector so a dispatch fails,
 * checks that the event is still stored, and then restarts the collector on the same port so the
 * next dispatch delivers it. The second test loads a server config with SDKEnable false and checks
 * that events tracked afterwards never reach storage.
 */
package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.collector.CollectorServer;

/**
 * Rules the reporting rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest extends HostTestBase {

	/** Events a failed report could not deliver stay stored and go out with the next dispatch. */
	@Test
	public void eventsSurviveAnUnreachableCollector() throws Exception {
		int port = Integer.parseInt(collector.baseUrl().replaceAll(".*:", ""));
		collector.stop();
		tracker.trackEvent("shop", "buy");
		tracker.dispatchNow();
		// The event must be stored and counted by the database manager, so the dispatch had it to
		// send while the collector was down.
		await("failed report", () -> stored("shop").size() == 1 && SdkContext.getInstance().getDbManager().countEvents() > 0);
		// The pause lets any removal after the failed send take place before the count is checked
		// again.
		Thread.sleep(500);
		assertEquals(1, stored("shop").size());
		// The field is reassigned so that later uses of collector reach the running server, not
		// the stopped one.
		collector = new CollectorServer(port);
		collector.start();
		tracker.dispatchNow();
		await("delivered", () -> stored("shop").isEmpty());
	}

	/** With the SDK switched off by the server, events are not even stored. */
	@Test
	public void serverSwitchOffRefusesEvents() throws Exception {
		collector.setServerConfig("GAME0001TOKEN", "[{\"SDKEnable\":\"false\"},{\"ConfigServerUrl\":\"" + collector.baseUrl()
				+ "\"}]");
		// Clearing ConfigUpdate and forcing a refresh makes the SDK fetch the new config rather
		// than reuse a kept one.
		app.getSharedPreferences("ConfigUpdate", 0).edit().clear().commit();
		ServerConfigStorage.getInstance().setForceRefresh(true);
		tracker.trackEvent("shop", "look");
		await("switched off", () -> !ServerConfigStorage.getInstance().isSdkEnabled());
		tracker.disableReport();
		tracker.trackEvent("shop", "buy");
		Thread.sleep(1000);
		// A "look" event tracked before the switch-off took hold may be stored; a stored "buy"
		// fails the test.
		for (Event e : stored("shop")) {
			assertEquals("look", e.getAction());
		}
	}
}
