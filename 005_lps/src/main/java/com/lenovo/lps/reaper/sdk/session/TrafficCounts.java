package com.lenovo.lps.reaper.sdk.session;

/**
 * Bytes received and sent by the app over one span of time.
 */
public final class TrafficCounts {

	private final long rxBytes;
	private final long txBytes;

	public TrafficCounts(long rxBytes, long txBytes) {
		this.rxBytes = rxBytes;
		this.txBytes = txBytes;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public long getTxBytes() {
		return txBytes;
	}
}
