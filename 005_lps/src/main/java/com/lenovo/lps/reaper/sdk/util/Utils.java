/*
 * Static helpers for permissions, file copy and SD card file I/O, running shell commands with line
 * filtering, probing HTTP status, resolving hosts, URL encoding, deflate compression and mapping
 * event categories to a Level. Most helpers catch exceptions, log them and return a fallback such
 * as false, -1, null or partial text instead of throwing.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.zip.Deflater;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class Utils
{
  /**
   * The full class name, used as the log tag by every helper here.
   */
  private static final String tag = Utils.class.getName();

  private Utils()
  {
  }

  public static boolean hasPermission(Context context, String permission)
  {
    // Checks the permission for the calling app's own package name.
    return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean copyFile(String sourcePath, String targetPath)
  {
    FileChannel source = null;
    FileChannel target = null;
    try
    {
      source = new FileInputStream(sourcePath).getChannel();
      target = new FileOutputStream(targetPath).getChannel();
      // Copies source.size() bytes starting at position 0; FileOutputStream has already truncated
      // an existing target, and errors while closing are ignored.
      target.transferFrom(source, 0L, source.size());
      return true;
    }
    catch (IOException e)
    {
      Logger2.logException(tag, "", e);
      return false;
    }
    finally
    {
      if (source != null)
        try
        {
          source.close();
        }
        catch (IOException e)
        {
        }
      if (target != null)
        try
        {
          target.close();
        }
        catch (IOException e)
        {
        }
    }
  }

  /**
   * Runs the command, reads its stdout as UTF-8 and keeps the lines whose lower-cased text
   * contains filter, so a filter with an uppercase letter never matches; on failure it returns the
   * exception message.
   */
  public static String execGrep(String command, String filter)
  {
    Process process = null;
    InputStream input = null;
    LineNumberReader reader = null;
    StringBuilder output = new StringBuilder();
    try
    {
      process = Runtime.getRuntime().exec(command);
      input = process.getInputStream();
      reader = new LineNumberReader(new InputStreamReader(input, "UTF-8"));
      String line = null;
      int i = 0;
      while (true)
      {
        line = reader.readLine();
        if (line == null)
          break;
        // i counts the kept lines so separators go only between them: three matches give "a\nb\nc"
        // with no trailing newline.
        if (line.toLowerCase().indexOf(filter) != -1)
        {
          if (i > 0)
            output.append("\n");
          output.append(line);
          i++;
        }
      }
      return output.toString();
    }
    catch (Exception e)
    {
      Logger2.logException(tag, "", e);
      return e.getMessage();
    }
    finally
    {
      if (reader != null)
        try
        {
          reader.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      if (input != null)
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      // The process is destroyed after its streams close, even when reading failed.
      if (process != null)
        process.destroy();
    }
  }

  public static String execCommand(String command)
  {
    return execGrep(command, "");
  }

  /**
   * Returns the status code of a GET, or -1 on any exception; both timeouts are five minutes and
   * there are no retries.
   */
  public static int fetchStatusCode(String url)
  {
    if ((url == null) || (url.length() == -1))
      return -1;
    if (!url.startsWith("http"))
      url = "http://" + url;
    DefaultHttpClient client = null;
    try
    {
      BasicHttpParams params = new BasicHttpParams();
      HttpConnectionParams.setSoTimeout(params, 300000);
      HttpConnectionParams.setConnectionTimeout(params, 300000);
      client = new DefaultHttpClient(params);
      client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
      HttpGet get = new HttpGet(url);
      get.addHeader("Connection", "close");
      return client.execute(get).getStatusLine().getStatusCode();
    }
    catch (Exception e)
    {
      Logger2.logException(tag, "", e);
      return -1;
    }
    finally
    {
      if (client != null)
        client.getConnectionManager().shutdown();
    }
  }

  public static String resolveAddresses(String host)
  {
    StringBuilder addresses = new StringBuilder();
    try
    {
      InetAddress[] inetAddresses = InetAddress.getAllByName(host);
      int i = 0;
      for (int j = 0; j < inetAddresses.length; j++)
      {
        if (i > 0)
          addresses.append(",");
        byte[] address = inetAddresses[j].getAddress();
        int k = 0;
        for (int m = 0; m < address.length; m++)
        {
          if (k > 0)
            addresses.append(".");
          // Masking with 0xFF turns a signed byte such as -1 into 255.
          addresses.append(0xFF & address[m]);
          k++;
        }
        i++;
      }
    }
    catch (Exception e)
    {
      Logger2.logException(tag, "", e);
    }
    return addresses.toString();
  }

  public static String urlEncode(String value)
  {
    try
    {
      if (value == null)
        return "";
      // URLEncoder writes a space as '+'; the replace turns "a b" into "a%20b", and a literal plus
      // is unaffected because it was already encoded as %2B.
      return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException e)
    {
      Logger2.error(tag, "exception when encode, str is: " + value);
    }
    return value;
  }

  /**
   * Returns an empty string for null or empty input, and the input unchanged if the replacement
   * throws.
   */
  public static String sanitizeText(String text)
  {
    if ((text == null) || (text.length() == 0))
      return "";
    try
    {
      return text.replaceAll("", "?");
    }
    catch (Exception e)
    {
      Logger2.error(tag, "exception when replace, str is: " + text);
    }
    return text;
  }

  /**
   * Compresses at level 9, the maximum; null input returns null and empty input returns an empty
   * array without running the Deflater.
   */
  public static byte[] deflate(byte[] data)
  {
    if (data == null)
      return null;
    if (data.length == 0)
      return new byte[0];
    Deflater deflater = new Deflater();
    deflater.setLevel(9);
    deflater.setInput(data);
    deflater.finish();
    ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
    byte[] buffer = new byte[1024];
    // Drains the output in 1024-byte chunks until the Deflater reports that it has finished; end()
    // then frees its native memory.
    while (!deflater.finished())
    {
      int i = deflater.deflate(buffer);
      output.write(buffer, 0, i);
    }
    try
    {
      output.close();
    }
    catch (IOException e)
    {
      Logger2.error(tag, "exception when close output stream. " + e.getMessage());
    }
    deflater.end();
    return output.toByteArray();
  }

  /**
   * path is appended to the external storage root, so it should begin with a separator; only one
   * missing directory level is created, and an existing file is overwritten.
   */
  public static void writeSdFile(String path, String content)
  {
    if ((content == null) || (content.length() == 0))
      return;
    FileOutputStream output = null;
    String state = Environment.getExternalStorageState();
    Logger2.debug(tag, "sDStateString: " + state);
    // Nothing is written unless the storage state is exactly "mounted".
    if (!state.equals("mounted"))
      return;
    try
    {
      File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
      Logger2.debug(tag, "sdcard file path: " + file.getAbsolutePath());
      if ((!file.getParentFile().exists()) && (!file.getParentFile().mkdir()))
      {
        Logger2.error(tag, "fail to create directory on sd card.");
        return;
      }
      if ((!file.exists()) && (!file.createNewFile()))
      {
        Logger2.error(tag, "fail to create file on sd card.");
        return;
      }
      output = new FileOutputStream(file);
      output.write(content.getBytes("UTF-8"));
      output.flush();
    }
    catch (Exception e)
    {
      Logger2.logException(tag, "", e);
    }
    finally
    {
      if (output != null)
        try
        {
          output.close();
        }
        catch (IOException e)
        {
        }
    }
  }

  /**
   * Returns null when storage is not mounted, when the file is missing, or when reading throws.
   */
  public static byte[] readSdFile(String path)
  {
    byte[] data = null;
    String state = Environment.getExternalStorageState();
    Logger2.debug(tag, "sDStateString: " + state);
    if (!state.equals("mounted"))
      return data;
    try
    {
      File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
      if (!file.exists())
        return null;
      data = readFileBytes(file);
      return data;
    }
    catch (Exception e)
    {
      Logger2.logException(tag, "", e);
    }
    return data;
  }

  private static byte[] readFileBytes(File file)
    throws IOException
  {
    // The buffer is sized from the file length; once it is full, read is asked for 0 bytes and
    // returns 0, which ends the loop, so an empty file yields an empty array.
    byte[] data = new byte[(int)file.length()];
    InputStream input = null;
    try
    {
      input = new FileInputStream(file);
      int offset = 0;
      int count;
      do
      {
        count = input.read(data, offset, data.length - offset);
        offset += count;
      }
      while (count > 0);
      // A read that ends before the buffer is full is reported as an IOException.
      if (offset < data.length)
        throw new IOException("Could not completely read file " + file.getName());
    }
    finally
    {
      try
      {
        if (input != null)
          input.close();
      }
      catch (Exception e)
      {
      }
    }
    return data;
  }

  /**
   * Each listed category is forced to LV0; any other category, including null, keeps the given
   * priority, so ("custom", LV1) returns LV1.
   */
  public static Level parseLevel(String category, Level priority)
  {
    if ("__APPINFO__".equals(category))
      return Level.LV0;
    if ("__DETECT__".equals(category))
      return Level.LV0;
    if ("__DURA__".equals(category))
      return Level.LV0;
    if ("__FEEDBACK__".equals(category))
      return Level.LV0;
    if ("__INITIAL__".equals(category))
      return Level.LV0;
    if ("__SDKTHROWABLE__".equals(category))
      return Level.LV0;
    if ("__THROWABLE__".equals(category))
      return Level.LV0;
    if ("__USERACTION__".equals(category))
      return Level.LV0;
    if ("".equals(category))
      return Level.LV0;
    if ("__PAGEVIEW__".equals(category))
      return Level.LV0;
    if ("".equals(category))
      return Level.LV0;
    return priority;
  }
}
