/*
 * Sends stored events of one priority level to the server, running inside the checks of
 * ReaperHttpRequestTask.run before doRequest. Unless forced, the level must be allowed by the
 * server config, and there must be enough stored events or the report interval must have elapsed.
 * After a send it sleeps for the tracker's interval. Priority, sender and event store must be set
 * through the setters before it runs.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.analytics.ReportTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class EventReportTask extends ReaperHttpRequestTask {

	private Level priority;

    //DbManager
    private DbManager eventStore;
    // Sender
    private ReportManager sender;

	/**
	 * When true, both the level permission check and the count-or-interval check are skipped.
	 */
	private boolean forceReport = false;

	public EventReportTask() {
	}

    /**
     * Send Events to server
     */
	@Override
	public void doRequest() {

		if(!forceReport && !ServerConfigStorage.getInstance().isEventAllowed(priority)){
			Logger2.debug("EventReportTask", "not ready for reporting.");
			Logger.debugLog("no need send log: the priority of current network is traffic off.");
			return;
		}
		
		// Either condition is enough: a level below its event limit is still sent once the report
		// interval has passed.
		if(!forceReport && !isEventCountEnough(priority)
				&& !isReportIntervalElapsed()){
			Logger2.debug("EventReportTask", "current number of events is not enough.");
			Logger.debugLog("no need send log: current storage number of events is not enough.");
			return;
		}
		
		int reported = dispatchEvents(priority);
		if (reported != -1) {
			sleepBeforeNextReport();
		}
	}

	
	/**
	 * Returns the sender's count, or -1 when the sender returned -1 or an exception was thrown.
	 * The report time is recorded and the queried events deleted only for a count other than 0 and
	 * -1, so unsent events stay stored.
	 */
	private int dispatchEvents(Level level) {
		int reported = -1;
		try {
    		Event[] events = eventStore.queryEvents(level);
			reported = sender.postEvents(events);
			if (reported != 0 && reported != -1) {
				ConfigManager.getInstance().markReportTime();
				eventStore.deleteEvents(events);
			} else {
				Logger2.debug("EventReportTask", "no reported event.");
			}
    	} catch (Exception e) {
    		Logger2.e("EventReportTask", "some error occured when dispatch. " + e.getMessage());
    	}
		return reported;
	}

	/**
	 * Sleeps on the calling thread for the tracker's interval in seconds, multiplied as a long; an
	 * interrupt resets the tracker instead.
	 */
	private void sleepBeforeNextReport() {
		int delay = ReportTracker.getInstance().currentInterval();
        if (delay != 0) {
            try {
                Thread.sleep(delay * 1000L);
            } catch (InterruptedException e) {
                ReportTracker.getInstance().reset();
				e.printStackTrace();
            }
        }
	}

	/**
	 * For example, with an interval of 60000, the last report at 100000 and the time now 150000:
	 * 60000 <= 50000 is false, so the interval has not elapsed.
	 */
	private boolean isReportIntervalElapsed() {
		long nextReportInterval = ConfigManager.getInstance().getReportInterval();
		long lastReportTime = ConfigManager.getInstance().getReportTime();
		if (nextReportInterval <= (System.currentTimeMillis() - lastReportTime)) {
			return true;
		}
		return false;
	}
	
	/**
     * check the number of unsent events is larger or equal than the
     * threshold
     */
	private boolean isEventCountEnough(Level level) {
		if (eventStore.countEvents(level) >= ServerConfigStorage.getInstance().getEventLimit(
				level)) {
			return true;
		}
		return false;
	}

	// ---------------------------------------------- Setters
	public void setPriority(Level priority) {
		this.priority = priority;
	}

	public void setSender(ReportManager sender) {
		this.sender = sender;
	}

    public void setEventStore(DbManager eventStore) {
        this.eventStore = eventStore;
    }
	public void setForceReport(boolean forceReport) {
		this.forceReport = forceReport;
	}

}
