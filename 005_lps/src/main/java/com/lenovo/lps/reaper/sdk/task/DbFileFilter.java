package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.io.FileFilter;

final class DbFileFilter implements FileFilter
{
  final UpgradeDispatchTask owner;

  DbFileFilter(UpgradeDispatchTask paramUpgradeDispatchTask)
  {
    this.owner = paramUpgradeDispatchTask;
  }

  @Override
  public boolean accept(File paramFile)
  {
    Logger2.debug("UpgradeDispatchTask", "file under other app dir: " + paramFile.getAbsolutePath());
    if ((paramFile.getName().startsWith("lenovo_reaper.db13")) || (paramFile.getName().startsWith("lenovo_game.db13")))
      return true;
    if (paramFile.getName().startsWith("lenovo_reaper.db3"))
      return true;
    if (paramFile.getName().startsWith("lenovo_reaper.db6"))
      return true;
    if (paramFile.getName().startsWith("lenovo_reaper.db11"))
      return true;
    return false;
  }
}
