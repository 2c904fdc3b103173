/*
 * Selects files for UpgradeDispatchTask by name prefix. It accepts the db14 names of both reaper
 * and game, plus the reaper db3, db6 and db11 names. It logs every file it examines, and it does
 * not keep the task passed to the constructor.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.io.FileFilter;

final class OtherAppFileFilter2 implements FileFilter {
    OtherAppFileFilter2(UpgradeDispatchTask task) {
    }

    public final boolean accept(File file) {
        String tag = "UpgradeDispatchTask";
        Logger2.debug(tag, "file under other app dir: " + file.getAbsolutePath());
        if (file.getName().startsWith("lenovo_reaper.db14") || file.getName().startsWith("lenovo_game.db14")) {
            return true;
        }

        if (file.getName().startsWith("lenovo_reaper.db3")) {
            return true;
        }

        if (file.getName().startsWith("lenovo_reaper.db6")) {
            return true;
        }

        if (file.getName().startsWith("lenovo_reaper.db11")) {
            return true;
        }

        return false;
    }
}
