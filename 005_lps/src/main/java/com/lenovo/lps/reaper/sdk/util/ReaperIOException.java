package com.lenovo.lps.reaper.sdk.util;

import java.io.IOException;

public final class ReaperIOException extends IOException
{
  public ReaperIOException()
  {
  }

  public ReaperIOException(String paramString)
  {
    super(paramString);
  }

  public ReaperIOException(Throwable paramThrowable)
  {
    super(paramThrowable);
  }
}
