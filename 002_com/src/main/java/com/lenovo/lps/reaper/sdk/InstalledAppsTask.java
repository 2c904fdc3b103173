package com.lenovo.lps.reaper.sdk;

import android.content.pm.PackageInfo;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reports installed packages as name to "versionName_versionCode" pairs, split into system and
 * user groups. Each event holds at most 20 pairs.
 */
final class InstalledAppsTask
  implements Runnable
{
  final TrackerCore tracker;
  private boolean includeSystemApps;

  InstalledAppsTask(TrackerCore paramTrackerCore, boolean paramBoolean)
  {
    this.tracker = paramTrackerCore;
    this.includeSystemApps = paramBoolean;
  }

  public final void run()
  {
    // The flag value 4096 is PackageManager.GET_PERMISSIONS.
    List localList = this.tracker.appContext.getPackageManager().getInstalledPackages(4096);

    ParamMap localParamMap1 = new ParamMap();
    ParamMap localParamMap2 = new ParamMap();
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
      PackageInfo localPackageInfo = (PackageInfo)localIterator.next();
      try
      {
        // a system app that has not been updated
        boolean bool = ((localPackageInfo.applicationInfo.flags & 0x80) == 0) && ((localPackageInfo.applicationInfo.flags & 0x1) != 0);
        if ((bool) && (this.includeSystemApps)) {
          localParamMap2.putExtra(localPackageInfo.packageName, localPackageInfo.versionName + "_" + localPackageInfo.versionCode);
          // When a batch reaches 20 entries it is copied into the list and the map is reused. For
          // example, 45 user apps give batches of 20, 20 and 5.
          if (localParamMap2.getExtraParams().size() != 20)
            continue;
          localArrayList2.add(localParamMap2.copy());
          localParamMap2.clear(); continue;
        }

        // System apps are skipped when system apps are excluded.
        if (bool) continue;
        localParamMap1.putExtra(localPackageInfo.packageName, localPackageInfo.versionName + "_" + localPackageInfo.versionCode);
        if (localParamMap1.getExtraParams().size() != 20)
          continue;
        localArrayList1.add(localParamMap1.copy());
        localParamMap1.clear();
      }
      catch (Exception localException) {
        Logger2.error("AnalyticsTracker", "TrackApp is Error. " + localException.getMessage());
      }

    }

    // The partial last batches are added too. Empty ones are filtered out when sending.
    localArrayList2.add(localParamMap2);
    localArrayList1.add(localParamMap1);

    for (Iterator localIterator = localArrayList2.iterator(); localIterator.hasNext(); ) {
      localParamMap2 = (ParamMap)localIterator.next();
      Logger2.info("AnalyticsTracker", "system paramMap size: " + localParamMap2.getExtraParams().size());
      if (!localParamMap2.getExtraParams().isEmpty())
        this.tracker.trackEvent("__APPINFO__", "sys", null, 0.0D, localParamMap2, false);
    }
    for (Iterator localIterator = localArrayList1.iterator(); localIterator.hasNext(); ) {
      localParamMap1 = (ParamMap)localIterator.next();
      Logger2.info("AnalyticsTracker", "user paramMap size: " + localParamMap1.getExtraParams().size());
      if (!localParamMap1.getExtraParams().isEmpty())
        this.tracker.trackEvent("__APPINFO__", "user", null, 1.0D, localParamMap1, false);
    }
  }
}
