/*
 * Passes events to the EventReportHandler given through setHandler and returns -1 for null or
 * empty input; setHandler must be called before any non-empty post.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class ReportManager {

	private EventReportHandler handler;

	public int postEvents(Event[] events) {
		if (events == null || events.length == 0) {
			return -1;
		} else {
			Logger2.debug("ReportManager", "start postEvents");
			return handler.postEvents(events);
		}
	}

	public void setHandler(EventReportHandler eventReportHandler) {
		this.handler = eventReportHandler;
	}
}
