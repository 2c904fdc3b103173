package com.lenovo.lps.reaper.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports installed packages split into system and user groups, 20 packages per event.
 */
final class InstalledAppsTask implements Runnable
{
    private TrackerCore tracker;

    private boolean systemApps;

    InstalledAppsTask(TrackerCore tracker, boolean systemApps)
    {
        this.tracker = tracker;
        this.systemApps = systemApps;
    }

    @Override
    public final void run()
    {
        List<PackageInfo> packageInfos = tracker.appContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        ParamMap aParamMap = new ParamMap();
        ParamMap bParamMap = new ParamMap();
        List<ParamMap> aParamMaps = new ArrayList<ParamMap>();
        List<ParamMap> bParamMaps = new ArrayList<ParamMap>();

        for (PackageInfo info : packageInfos)
        {
            try
            {
                boolean flag = false;
                // An updated system app counts as a user app, so the FLAG_SYSTEM check is only
                // reached for apps that were not updated.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) // update app
                {
                    flag = false;
                }
                else if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) // system app
                {
                    flag = true;
                }

                // System apps are collected only when systemApps is true; otherwise they are
                // skipped entirely and never fall into the user group.
                if (flag && systemApps)
                {
                    aParamMap.putExtra(info.packageName, info.versionName + "_" + info.versionCode);
                    // Once a batch holds 20 entries it is copied out and the map is cleared, so
                    // each event carries at most 20 packages.
                    if (aParamMap.getExtraParams().size() == 20)
                    {
                        aParamMaps.add(aParamMap.copy());
                        aParamMap.clear();
                    }
                }
                else if (!flag)
                {
                    bParamMap.putExtra(info.packageName, info.versionName + "_" + info.versionCode);
                    if (bParamMap.getExtraParams().size() == 20)
                    {
                        bParamMaps.add(bParamMap.copy());
                        bParamMap.clear();
                    }
                }
            }
            catch (Exception e)
            {
                // A failing package is logged and skipped, and the loop continues.
                Log.e("AnalyticsTracker", "TrackApp is Error. " + e.getMessage());
            }
        }

        // The partial last batch is added here and may be empty; empty maps are filtered out
        // below.
        aParamMaps.add(aParamMap);
        bParamMaps.add(bParamMap);

        for (ParamMap aMap : aParamMaps)
        {
            Logger.infoTagged("AnalyticsTracker","system paramMap size: " + aMap.getExtraParams().size());
            if (!aMap.getExtraParams().isEmpty())
            {
                // Volume 0.0 marks the system group and 1.0 marks the user group.
                tracker.track("__APPINFO__", "sys", null, 0.0, aMap, false);
            }
        }

        for (ParamMap bMap : bParamMaps)
        {
            Logger.infoTagged("AnalyticsTracker","user paramMap size: " + bMap.getExtraParams().size());
            if (!bMap.getExtraParams().isEmpty())
            {
                tracker.track("__APPINFO__", "user", null, 1.0, bMap, false);
            }
        }
    }
}
