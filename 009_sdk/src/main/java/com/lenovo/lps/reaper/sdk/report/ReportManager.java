/*
 * Passes non-empty event batches to the EventReporter set through setEventReporter.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.api.AnalyticsEvent;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class ReportManager {
	private EventReporter eventReporter;
	
	public final int postEvents(final AnalyticsEvent[] aeList) {
		// Null or empty batches return 0 without using the reporter; a non-empty batch needs
		// setEventReporter to have been called first.
		if(aeList == null || aeList.length== 0){
			return 0;
		}
		
		Logger.infoTagged("ReportManager", "start postEvents");
		
		return eventReporter.postEvents(aeList);
	}
	
	public final void setEventReporter(EventReporter eventReporter){
		this.eventReporter = eventReporter;
	}
}
