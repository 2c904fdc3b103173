package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lenovo.lps.reaper.sdk.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J6: with lenovo:isInitialEvent set, the start sends an __INITIAL__ event with the device's
 * hardware and the app's traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialEventTest extends HostTestBase {

	@Override
	protected void beforeLaunch() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean("lenovo:isInitialEvent", true);
		tracker.disableReport();
	}

	@Test
	public void startReportsTheDevice() throws Exception {
		await("initial event", () -> stored("__INITIAL__").size() == 1);
		Event e = stored("__INITIAL__").get(0);
		assertEquals("initial", e.getAction());
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), e.getParamMap().getExtraParams().get("cc"));
		assertTrue(((String) e.getParamMap().getExtraParams().get("tm")).endsWith("kB"));
	}
}
