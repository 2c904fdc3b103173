/*
 * Queued job that adds session visits to the tracker's event store.
 */
package com.lenovo.lps.reaper.sdk;

final class FlushTask implements Runnable {
	
	final TrackerCore tracker;
	
	FlushTask(TrackerCore t) {
		this.tracker = t;
	}

	@Override
	public void run() {
		tracker.eventStore.addSessionVisits();
	}
}
