package com.lenovo.lps.reaper.sdk.protocol.legacy;

/**
 * How many events one pass over a legacy data file may load.
 */
public final class EventBatch {

	private final int capacity;

	public EventBatch(int capacity) {
		this.capacity = capacity;
	}

	public int getCapacity() {
		return capacity;
	}
}
