/*
 * Formats the current time with one shared SimpleDateFormat; formatNow is synchronized because
 * SimpleDateFormat keeps mutable state and is not thread-safe.
 */
package com.lenovo.lps.reaper.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeStamp
{
  private static final SimpleDateFormat formatter = new SimpleDateFormat("");

  public static synchronized String formatNow()
  {
    return formatter.format(new Date());
  }
}
