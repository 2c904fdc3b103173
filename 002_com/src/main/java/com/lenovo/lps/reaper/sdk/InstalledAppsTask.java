/*
 * Lists installed packages and reports them as __APPINFO__ events that map each package name to
 * "versionName_versionCode", split into user apps (action "user", value 1) and, only when
 * includeSystemApps is set, system apps (action "sys", value 0). Entries are gathered in batches
 * of 20: each full map is copied into a batch list and cleared, and the partial maps left after
 * the loop are appended. Only non-empty batches are sent.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class InstalledAppsTask
  implements Runnable
{
  final TrackerCore tracker;
  private boolean includeSystemApps;

  InstalledAppsTask(TrackerCore tracker, boolean includeSystemApps)
  {
    this.tracker = tracker;
    this.includeSystemApps = includeSystemApps;
  }

  public final void run()
  {
    List packages = this.tracker.appContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);

    ParamMap userApps = new ParamMap();
    ParamMap systemApps = new ParamMap();
    ArrayList userBatches = new ArrayList();
    ArrayList systemBatches = new ArrayList();
    for (Iterator it = packages.iterator(); it.hasNext(); ) {
      PackageInfo info = (PackageInfo)it.next();
      try
      {
        // a system app that has not been updated
        boolean systemApp = ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) && ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        // An updated system app fails the system test above and is counted as a user app.
        if ((systemApp) && (this.includeSystemApps)) {
          systemApps.putExtra(info.packageName, info.versionName + "_" + info.versionCode);
          if (systemApps.getExtraParams().size() != 20)
            continue;
          systemBatches.add(systemApps.copy());
          systemApps.clear(); continue;
        }

        // With includeSystemApps false, system apps are skipped entirely.
        if (systemApp) continue;
        userApps.putExtra(info.packageName, info.versionName + "_" + info.versionCode);
        if (userApps.getExtraParams().size() != 20)
          continue;
        userBatches.add(userApps.copy());
        userApps.clear();
      }
      catch (Exception e) {
        // A package that throws is logged and skipped; the loop continues with the rest.
        Logger2.error("AnalyticsTracker", "TrackApp is Error. " + e.getMessage());
      }

    }

    // Example: 45 user apps give batches of 20, 20 and 5; exactly 40 give 20, 20 and an empty
    // final map, which the isEmpty check below skips.
    systemBatches.add(systemApps);
    userBatches.add(userApps);

    for (Iterator it = systemBatches.iterator(); it.hasNext(); ) {
      systemApps = (ParamMap)it.next();
      Logger2.info("AnalyticsTracker", "system paramMap size: " + systemApps.getExtraParams().size());
      if (!systemApps.getExtraParams().isEmpty())
        this.tracker.trackEvent("__APPINFO__", "sys", null, 0.0D, systemApps, false);
    }
    for (Iterator it = userBatches.iterator(); it.hasNext(); ) {
      userApps = (ParamMap)it.next();
      Logger2.info("AnalyticsTracker", "user paramMap size: " + userApps.getExtraParams().size());
      if (!userApps.getExtraParams().isEmpty())
        this.tracker.trackEvent("__APPINFO__", "user", null, 1.0D, userApps, false);
    }
  }
}
