package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.DesEncryptor;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AnalysisUploadTask extends ReaperHttpRequestTask
{
  private static final StringBuilder payloadBuilder = new StringBuilder(4096);
  private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
  private static final CRC32 crc = new CRC32();
  private HttpPost httpPost = null;
  private HttpParams httpParams = null;
  private DbManager analysisStore;

  public AnalysisUploadTask()
  {
  }

  public AnalysisUploadTask(boolean paramBoolean)
  {
    super(paramBoolean);
  }

  @Override
  protected void doRequest()
  {
    if (hasEnoughAnalysis())
    {
      dispatchAnalyses();
      return;
    }
    Logger2.info("UploadSendAnalysisTask", "analysis number is not enough!");
  }

  private boolean hasEnoughAnalysis()
  {
    return this.analysisStore.countAnalysis() >= 5;
  }

  private void dispatchAnalyses()
  {
    try
    {
      Analysis[] arrayOfAnalysis = this.analysisStore.queryAnalysis();
      if (sendAnalyses(arrayOfAnalysis) == 0)
      {
        Logger2.debug("UploadSendAnalysisTask", "no reported analysis.");
        return;
      }
      this.analysisStore.deleteAnalysis(arrayOfAnalysis);
      return;
    }
    catch (Exception localException)
    {
      Logger2.error("UploadSendAnalysisTask", "some error occured when dispatch. " + localException.getMessage());
    }
  }

  private int sendAnalyses(Analysis[] paramArrayOfAnalysis)
  {
    if ((paramArrayOfAnalysis == null) || (paramArrayOfAnalysis.length == 0))
      return 0;
    try
    {
      byte[] arrayOfByte = buildPayload(paramArrayOfAnalysis).getBytes("UTF-8");
      postPayload(arrayOfByte);
      Logger2.info("UploadSendAnalysisTask", paramArrayOfAnalysis.length + " analysis(s) send success!");
      return paramArrayOfAnalysis.length;
    }
    catch (Exception localException)
    {
      Logger2.logException("UploadSendAnalysisTask", "", localException);
    }
    return 0;
  }

  private String buildPayload(Analysis[] paramArrayOfAnalysis)
  {
    payloadBuilder.delete(0, payloadBuilder.length());
    String str1 = ConfigManager.getInstance().getDeviceInfoField0();
    String str2 = ConfigManager.getInstance().getDeviceInfoField1();
    String str3 = ConfigManager.getInstance().getAppToken();
    int i = paramArrayOfAnalysis.length;
    for (int j = 0; j < i; j++)
    {
      Analysis localAnalysis = paramArrayOfAnalysis[j];
      Object[] arrayOfObject = new Object[10];
      arrayOfObject[0] = str1;
      arrayOfObject[1] = str2;
      arrayOfObject[2] = str3;
      arrayOfObject[3] = localAnalysis.getStartTime();
      arrayOfObject[4] = localAnalysis.getEndTime();
      arrayOfObject[5] = localAnalysis.getCount();
      arrayOfObject[6] = localAnalysis.getStatus();
      arrayOfObject[7] = localAnalysis.getNetworkType();
      arrayOfObject[8] = localAnalysis.getBytes();
      arrayOfObject[9] = localAnalysis.getRssi();
      String str6 = String.format("", arrayOfObject);
      payloadBuilder.append(str6);
      payloadBuilder.append("\n");
    }
    return payloadBuilder.toString();
  }

  // Compresses and DES-encrypts the payload, then posts it with a CRC32 header of the encrypted bytes
  private void postPayload(byte[] paramArrayOfByte) throws Exception
  {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0))
      throw new Exception("bytes empty!");
    initHttp();
    byte[] arrayOfByte1 = Utils.deflate(paramArrayOfByte);
    String[] arrayOfString = DesEncryptor.createTimestampPair();
    byte[] arrayOfByte2 = DesEncryptor.desEncrypt(arrayOfByte1, arrayOfString[0].getBytes("UTF-8"));
    this.httpPost.removeHeaders("keypreHead");
    this.httpPost.addHeader("keypreHead", arrayOfString[1]);
    crc.reset();
    crc.update(arrayOfByte2);
    this.httpPost.removeHeaders("");
    this.httpPost.addHeader("", String.valueOf(crc.getValue()));
    this.httpPost.setURI(URI.create(ConfigManager.getInstance().getStatisUrl()));
    ByteArrayEntity localByteArrayEntity = new ByteArrayEntity(arrayOfByte2);
    localByteArrayEntity.setContentType("binary/octet-stream");
    this.httpPost.setEntity(localByteArrayEntity);
    DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient(this.httpParams);
    try
    {
      localDefaultHttpClient.setHttpRequestRetryHandler(retryHandler);
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(this.httpPost);
      if (localHttpResponse.getStatusLine().getStatusCode() != 200)
        throw new IOException("response is not ok! reponse code = " + localHttpResponse.getStatusLine().getStatusCode());
    }
    catch (UnknownHostException localUnknownHostException)
    {
      ConfigManager.getInstance().setForceUpdate(true);
      throw localUnknownHostException;
    }
    finally
    {
      localDefaultHttpClient.getConnectionManager().shutdown();
    }
  }

  private void initHttp()
  {
    if (this.httpParams == null)
    {
      this.httpParams = new BasicHttpParams();
      HttpConnectionParams.setSoTimeout(this.httpParams, ServerConfigStorage.getInstance().getMaxAppCount());
      HttpConnectionParams.setConnectionTimeout(this.httpParams, 300000);
    }
    if (this.httpPost == null)
    {
      this.httpPost = new HttpPost();
      this.httpPost.addHeader("Connection", "close");
    }
  }

  public void setAnalysisStore(DbManager paramDbManager)
  {
    this.analysisStore = paramDbManager;
  }
}
