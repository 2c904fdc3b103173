/*
 * Queued task whose only action is calling addSessionVisits on the tracker's event store.
 */
package com.lenovo.lps.reaper.sdk;

final class DispatchTask
  implements Runnable
{
  final AnalyticsCore tracker;

  DispatchTask(AnalyticsCore paramAnalyticsCore)
  {
    this.tracker = paramAnalyticsCore;
  }

  public final void run()
  {
    this.tracker.eventQueue.addSessionVisits();
  }
}
