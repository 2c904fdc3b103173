package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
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
  private static final String tag = Utils.class.getName();

  private Utils()
  {
  }

  public static boolean hasPermission(Context paramContext, String paramString)
  {
    return paramContext.getPackageManager().checkPermission(paramString, paramContext.getPackageName()) == 0;
  }

  public static boolean copyFile(String paramString1, String paramString2)
  {
    FileChannel localFileChannel1 = null;
    FileChannel localFileChannel2 = null;
    try
    {
      localFileChannel1 = new FileInputStream(paramString1).getChannel();
      localFileChannel2 = new FileOutputStream(paramString2).getChannel();
      localFileChannel2.transferFrom(localFileChannel1, 0L, localFileChannel1.size());
      return true;
    }
    catch (IOException localIOException)
    {
      Logger2.logException(tag, "", localIOException);
      return false;
    }
    finally
    {
      if (localFileChannel1 != null)
        try
        {
          localFileChannel1.close();
        }
        catch (IOException localIOException6)
        {
        }
      if (localFileChannel2 != null)
        try
        {
          localFileChannel2.close();
        }
        catch (IOException localIOException5)
        {
        }
    }
  }

  public static String execGrep(String paramString1, String paramString2)
  {
    Process localProcess = null;
    InputStream localInputStream = null;
    LineNumberReader localLineNumberReader = null;
    StringBuilder localStringBuilder = new StringBuilder();
    try
    {
      localProcess = Runtime.getRuntime().exec(paramString1);
      localInputStream = localProcess.getInputStream();
      localLineNumberReader = new LineNumberReader(new InputStreamReader(localInputStream, "UTF-8"));
      String str = null;
      int i = 0;
      while (true)
      {
        str = localLineNumberReader.readLine();
        if (str == null)
          break;
        if (str.toLowerCase().indexOf(paramString2) != -1)
        {
          if (i > 0)
            localStringBuilder.append("\n");
          localStringBuilder.append(str);
          i++;
        }
      }
      return localStringBuilder.toString();
    }
    catch (Exception localException)
    {
      Logger2.logException(tag, "", localException);
      return localException.getMessage();
    }
    finally
    {
      if (localLineNumberReader != null)
        try
        {
          localLineNumberReader.close();
        }
        catch (IOException localIOException1)
        {
          localIOException1.printStackTrace();
        }
      if (localInputStream != null)
        try
        {
          localInputStream.close();
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
        }
      if (localProcess != null)
        localProcess.destroy();
    }
  }

  public static String execCommand(String paramString)
  {
    return execGrep(paramString, "");
  }

  public static int fetchStatusCode(String paramString)
  {
    if ((paramString == null) || (paramString.length() == -1))
      return -1;
    if (!paramString.startsWith("http"))
      paramString = "http://" + paramString;
    DefaultHttpClient localDefaultHttpClient = null;
    try
    {
      BasicHttpParams localBasicHttpParams = new BasicHttpParams();
      HttpConnectionParams.setSoTimeout(localBasicHttpParams, 300000);
      HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, 300000);
      localDefaultHttpClient = new DefaultHttpClient(localBasicHttpParams);
      localDefaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
      HttpGet localHttpGet = new HttpGet(paramString);
      localHttpGet.addHeader("Connection", "close");
      return localDefaultHttpClient.execute(localHttpGet).getStatusLine().getStatusCode();
    }
    catch (Exception localException)
    {
      Logger2.logException(tag, "", localException);
      return -1;
    }
    finally
    {
      if (localDefaultHttpClient != null)
        localDefaultHttpClient.getConnectionManager().shutdown();
    }
  }

  public static String resolveAddresses(String paramString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    try
    {
      InetAddress[] arrayOfInetAddress = InetAddress.getAllByName(paramString);
      int i = 0;
      for (int j = 0; j < arrayOfInetAddress.length; j++)
      {
        if (i > 0)
          localStringBuilder.append(",");
        byte[] arrayOfByte = arrayOfInetAddress[j].getAddress();
        int k = 0;
        for (int m = 0; m < arrayOfByte.length; m++)
        {
          if (k > 0)
            localStringBuilder.append(".");
          localStringBuilder.append(0xFF & arrayOfByte[m]);
          k++;
        }
        i++;
      }
    }
    catch (Exception localException)
    {
      Logger2.logException(tag, "", localException);
    }
    return localStringBuilder.toString();
  }

  public static String urlEncode(String paramString)
  {
    try
    {
      if (paramString == null)
        return "";
      return URLEncoder.encode(paramString, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      Logger2.error(tag, "exception when encode, str is: " + paramString);
    }
    return paramString;
  }

  public static String sanitizeText(String paramString)
  {
    if ((paramString == null) || (paramString.length() == 0))
      return "";
    try
    {
      return paramString.replaceAll("", "?");
    }
    catch (Exception localException)
    {
      Logger2.error(tag, "exception when replace, str is: " + paramString);
    }
    return paramString;
  }

  public static byte[] deflate(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null)
      return null;
    if (paramArrayOfByte.length == 0)
      return new byte[0];
    Deflater localDeflater = new Deflater();
    localDeflater.setLevel(9);
    localDeflater.setInput(paramArrayOfByte);
    localDeflater.finish();
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(paramArrayOfByte.length);
    byte[] arrayOfByte = new byte[1024];
    while (!localDeflater.finished())
    {
      int i = localDeflater.deflate(arrayOfByte);
      localByteArrayOutputStream.write(arrayOfByte, 0, i);
    }
    try
    {
      localByteArrayOutputStream.close();
    }
    catch (IOException localIOException)
    {
      Logger2.error(tag, "exception when close output stream. " + localIOException.getMessage());
    }
    localDeflater.end();
    return localByteArrayOutputStream.toByteArray();
  }

  public static void writeSdFile(String paramString1, String paramString2)
  {
    if ((paramString2 == null) || (paramString2.length() == 0))
      return;
    FileOutputStream localFileOutputStream = null;
    String str = Environment.getExternalStorageState();
    Logger2.debug(tag, "sDStateString: " + str);
    if (!str.equals("mounted"))
      return;
    try
    {
      File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + paramString1);
      Logger2.debug(tag, "sdcard file path: " + localFile.getAbsolutePath());
      if ((!localFile.getParentFile().exists()) && (!localFile.getParentFile().mkdir()))
      {
        Logger2.error(tag, "fail to create directory on sd card.");
        return;
      }
      if ((!localFile.exists()) && (!localFile.createNewFile()))
      {
        Logger2.error(tag, "fail to create file on sd card.");
        return;
      }
      localFileOutputStream = new FileOutputStream(localFile);
      localFileOutputStream.write(paramString2.getBytes("UTF-8"));
      localFileOutputStream.flush();
    }
    catch (Exception localException)
    {
      Logger2.logException(tag, "", localException);
    }
    finally
    {
      if (localFileOutputStream != null)
        try
        {
          localFileOutputStream.close();
        }
        catch (IOException localIOException)
        {
        }
    }
  }

  public static byte[] readSdFile(String paramString)
  {
    byte[] arrayOfByte = null;
    String str = Environment.getExternalStorageState();
    Logger2.debug(tag, "sDStateString: " + str);
    if (!str.equals("mounted"))
      return arrayOfByte;
    try
    {
      File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + paramString);
      if (!localFile.exists())
        return null;
      arrayOfByte = readFileBytes(localFile);
      return arrayOfByte;
    }
    catch (Exception localException)
    {
      Logger2.logException(tag, "", localException);
    }
    return arrayOfByte;
  }

  private static byte[] readFileBytes(File paramFile)
    throws IOException
  {
    byte[] arrayOfByte = new byte[(int)paramFile.length()];
    InputStream localInputStream = null;
    try
    {
      localInputStream = new FileInputStream(paramFile);
      int j = 0;
      int k;
      do
      {
        k = localInputStream.read(arrayOfByte, j, arrayOfByte.length - j);
        j += k;
      }
      while (k > 0);
      if (j < arrayOfByte.length)
        throw new IOException("Could not completely read file " + paramFile.getName());
    }
    finally
    {
      try
      {
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (Exception localException)
      {
      }
    }
    return arrayOfByte;
  }

  public static Level parseLevel(String paramString, Level paramLevel)
  {
    if ("__APPINFO__".equals(paramString))
      return Level.LV0;
    if ("__DETECT__".equals(paramString))
      return Level.LV0;
    if ("__DURA__".equals(paramString))
      return Level.LV0;
    if ("__FEEDBACK__".equals(paramString))
      return Level.LV0;
    if ("__INITIAL__".equals(paramString))
      return Level.LV0;
    if ("__SDKTHROWABLE__".equals(paramString))
      return Level.LV0;
    if ("__THROWABLE__".equals(paramString))
      return Level.LV0;
    if ("__USERACTION__".equals(paramString))
      return Level.LV0;
    if ("".equals(paramString))
      return Level.LV0;
    if ("__PAGEVIEW__".equals(paramString))
      return Level.LV0;
    if ("".equals(paramString))
      return Level.LV0;
    return paramLevel;
  }
}
