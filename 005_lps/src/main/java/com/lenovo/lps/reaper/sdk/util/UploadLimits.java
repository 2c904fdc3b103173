/*
 * Parallel per-tier caps, indexed 0 to 3 by UploadThrottle according to the task interval; primary
 * caps LV0 tasks and secondary caps LV1 tasks.
 */
package com.lenovo.lps.reaper.sdk.util;

public final class UploadLimits
{
  public static final int[] primaryLimits = { 1, 1, 2, 2 };
  public static final int[] secondaryLimits = { 1, 2, 4, 6 };
}
