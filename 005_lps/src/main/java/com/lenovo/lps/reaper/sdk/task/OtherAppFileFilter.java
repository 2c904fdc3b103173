/*
 * Accepts files under another app's data folder whose names begin with lenovo_game.db13 or
 * lenovo_reaper.db. The narrower reaper prefixes only match names the plain lenovo_reaper.db test
 * already accepts, so they change no result. Each checked path is logged at debug level.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.io.FileFilter;

final class OtherAppFileFilter implements FileFilter {

    final DispatchOtherAppDataTask owner;

    OtherAppFileFilter(DispatchOtherAppDataTask task) {
        this.owner = task;
    }

    @Override
    public boolean accept(File pathname) {
        Logger2.debug("DispatchOtherAppDataTask",
                "file under other app dir: " + pathname.getAbsolutePath());
        if (pathname.getName().startsWith("lenovo_reaper.db13")
                || pathname.getName().startsWith("lenovo_game.db13")) {
            return true;
        } else if (pathname.getName().startsWith("lenovo_reaper.db3")) {
            return true;
        } else if (pathname.getName().startsWith("lenovo_reaper.db6")) {
            return true;
        } else if (pathname.getName().startsWith("lenovo_reaper.db11")) {
            return true;
        } else if (pathname.getName().startsWith("lenovo_reaper.db")) {
            return true;
        }
        return false;
    }

}
