/*
 * Checks that, with AnalysisSend on in the server config, delivering an event leaves a
 * send-statistics row with HTTP status 200 in the SDK database.
 */
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.db.Analysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J14: with the server's AnalysisSend on, each report of events is recorded with its HTTP status
 * for the send-statistics upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SendStatisticsTest extends HostTestBase {

	@Override
	protected void beforeLaunch() {
		// Set before launch, so the first config fetch already carries the flag and points both
		// the report and config URLs at the collector.
		collector.setServerConfig("GAME0001TOKEN", "[{\"AnalysisSend\":\"true\"},{\"ServerUrl\":\"" + collector.baseUrl()
				+ "\"},{\"ConfigServerUrl\":\"" + collector.baseUrl() + "\"}]");
	}

	@Test
	public void reportsAreRecorded() throws Exception {
		await("server config", () -> com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage.getInstance().isFlagOn());
		// The event is saved by a worker; it is held back until it is stored, so that the report sends it.
		tracker.disableReport();
		tracker.trackEvent("shop", "buy");
		await("event stored", () -> stored("shop").size() == 1);
		tracker.enableReport();
		tracker.dispatchNow();
		// Polls the stored statistics until one row has status 200. Comparing through
		// Integer.valueOf(200).equals also copes with a null status.
		await("statistics", () -> {
			for (Analysis a : SdkContext.getInstance().getDbManager().queryAnalysis()) {
				if (Integer.valueOf(200).equals(a.getStatus())) {
					return true;
				}
			}
			return false;
		});
	}
}
