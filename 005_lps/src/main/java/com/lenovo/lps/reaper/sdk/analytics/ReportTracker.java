/*
 * Steps through a fixed table of intervals. advance moves to the next entry and wraps from the
 * last back to the first (index 6 becomes 7 % 7 = 0), and reset returns to the first.
 */
package com.lenovo.lps.reaper.sdk.analytics;

public final class ReportTracker {
	private static final int[] INTERVALS = new int[] {0,0,0,5,15,30,60};
	private static ReportTracker INSTANCE = new ReportTracker();
	public static ReportTracker getInstance() {return INSTANCE;}
	
	private int index;
	private ReportTracker() {
		index = 0;
	}
	
	public void advance() {
		index++;
		index%=INTERVALS.length;
	}
	
	public void reset() {index = 0;}
	
	public int currentInterval() {
		int ret = 0;
		try {
			ret = INTERVALS[index];
		}catch(Exception e) {
			index = 0;
		}
		
		return ret;
	}
}
