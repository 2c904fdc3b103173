/*
 * A FileFilter that DispatchOtherAppDataTask.listDataFiles uses to keep the files under another
 * app's folder whose names start with "lenovo_reaper.db" or "lenovo_game.db14". Every
 * lenovo_reaper prefix tested here also starts with "lenovo_reaper.db", so the earlier checks do
 * not change the result. Each candidate path is logged.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.io.FileFilter;

final class OtherAppFileFilter implements FileFilter {
    final DispatchOtherAppDataTask owner;

    OtherAppFileFilter(DispatchOtherAppDataTask dispatchOtherAppDataTask) {
        this.owner = dispatchOtherAppDataTask;
    }

    public final boolean accept(File pathname) {
        Logger2.debug("DispatchOtherAppDataTask", "file under other app dir: " + pathname.getAbsolutePath());
        if (pathname.getName().startsWith("lenovo_reaper.db14")) {
            return true;
        }
        if (pathname.getName().startsWith("lenovo_game.db14")) {
            return true;
        }
        if (pathname.getName().startsWith("lenovo_reaper.db3")) {
            return true;
        }
        if (pathname.getName().startsWith("lenovo_reaper.db6")) {
            return true;
        }
        if (pathname.getName().startsWith("lenovo_reaper.db11")) {
            return true;
        }
        // This bare prefix also accepts any other name that starts with "lenovo_reaper.db".
        // reportFile sends such files to reportLegacyFile.
        if (pathname.getName().startsWith("lenovo_reaper.db")) {
            return true;
        }
        return false;
    }
}
