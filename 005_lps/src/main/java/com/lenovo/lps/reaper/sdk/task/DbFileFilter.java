/*
 * FileFilter that logs each path it examines and accepts a file whose name starts with one of five
 * fixed database-name prefixes.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.io.FileFilter;

final class DbFileFilter implements FileFilter
{
  /**
   * Stored by the constructor but never read by accept.
   */
  final UpgradeDispatchTask owner;

  DbFileFilter(UpgradeDispatchTask owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean accept(File file)
  {
    Logger2.debug("UpgradeDispatchTask", "file under other app dir: " + file.getAbsolutePath());
    // The checks use startsWith, so any name that continues past a listed prefix is accepted as
    // well.
    if ((file.getName().startsWith("lenovo_reaper.db13")) || (file.getName().startsWith("lenovo_game.db13")))
      return true;
    if (file.getName().startsWith("lenovo_reaper.db3"))
      return true;
    if (file.getName().startsWith("lenovo_reaper.db6"))
      return true;
    if (file.getName().startsWith("lenovo_reaper.db11"))
      return true;
    return false;
  }
}
