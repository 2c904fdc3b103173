/*
 * IOException subclass that adds only the three standard constructors: none, a message, or a
 * cause.
 */
package com.lenovo.lps.reaper.sdk.util;

import java.io.IOException;

public final class ReaperIOException extends IOException
{
  public ReaperIOException()
  {
  }

  public ReaperIOException(String message)
  {
    super(message);
  }

  public ReaperIOException(Throwable cause)
  {
    super(cause);
  }
}
