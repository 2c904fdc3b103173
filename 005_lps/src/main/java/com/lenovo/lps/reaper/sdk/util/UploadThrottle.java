/*
 * Turns pending LV0 and LV1 item counts into task counts, at 300 items per task, capped per level,
 * then adjusted. The caps come from the task interval or from fixed defaults.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class UploadThrottle {
	public static int[] computeUploadPlan(int lv0Count, int lv1Count,
			long taskInterval) {
		int lv0Limit = 1;
		int lv1Limit = 1;
		// The interval is in milliseconds: 3600000 gives 60 minutes and tier 1; under 1 minute or
		// over 960 minutes falls to tier 3.
		long minutes = taskInterval / 60000L;
		if ((minutes >= 1L) && (minutes <= 30L)) {
			lv0Limit = UploadLimits.primaryLimits[0];
			lv1Limit = UploadLimits.secondaryLimits[0];
		} else if ((minutes > 30L) && (minutes <= 240L)) {
			lv0Limit = UploadLimits.primaryLimits[1];
			lv1Limit = UploadLimits.secondaryLimits[1];
		} else if ((minutes > 240L) && (minutes <= 960L)) {
			lv0Limit = UploadLimits.primaryLimits[2];
			lv1Limit = UploadLimits.secondaryLimits[2];
		} else {
			lv0Limit = UploadLimits.primaryLimits[3];
			lv1Limit = UploadLimits.secondaryLimits[3];
		}
		// This is ceiling division capped at the limit: 650 LV0 items in tier 1 give ceil(650/300)
		// = 3, min(3, 1) = 1, and the increment makes 2.
		int lv0Tasks = Math.min(lv0Count % 300 > 0 ? lv0Count / 300 + 1
				: lv0Count / 300, lv0Limit);
		// An extra LV1 task is counted only when more than 10 items are left over: 310 gives 1 and
		// 311 gives 2; scaling by 1.3 then truncates, so 2 becomes 2 and 6 becomes 7.
		int lv1Tasks = Math.min(lv1Count % 300 > 10 ? lv1Count / 300 + 1
				: lv1Count / 300, lv1Limit);
		lv0Tasks++;
		lv1Tasks = (int) (lv1Tasks * 1.3D);
		int[] plan = new int[2];
		plan[0] = lv0Tasks;
		plan[1] = lv1Tasks;
		return plan;
	}

	/**
	 * Same calculation with fixed caps of 2 and 6, the values of tier 3 in UploadLimits.
	 */
	public static int[] computeDefaultPlan(int lv0Count, int lv1Count) {
		int lv0Limit = 2;
		int lv1Limit = 6;
		int lv0Tasks = Math.min(lv0Count % 300 > 0 ? lv0Count / 300 + 1
				: lv0Count / 300, lv0Limit);
		int lv1Tasks = Math.min(lv1Count % 300 > 10 ? lv1Count / 300 + 1
				: lv1Count / 300, lv1Limit);
		lv0Tasks++;
		lv1Tasks = (int) (lv1Tasks * 1.3D);
		int[] plan = new int[2];
		plan[0] = lv0Tasks;
		plan[1] = lv1Tasks;
		return plan;
	}
}
