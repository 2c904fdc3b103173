/*
 * Uploads stored analysis records once the store holds at least five of them. doRequest checks the
 * count, dispatchAnalyses reads every record, and sendAnalyses turns them into newline-separated
 * lines and posts them. Records are removed from the store only when that post returns status 200.
 * postPayload compresses the body, DES-encrypts it, attaches a timestamp header and a CRC32
 * header, and sends it through a new HTTP client on each call. setAnalysisStore has to be called
 * before doRequest, because hasEnoughAnalysis dereferences the store right away.
 */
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
  /**
   * These three fields are static, so every task instance shares them; buildPayload and
   * postPayload reset the builder and the CRC before each use.
   */
  private static final StringBuilder payloadBuilder = new StringBuilder(4096);
  /**
   * Zero retries, and false means requests that were already sent are not retried, so a failed
   * post is not repeated within one run.
   */
  private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
  private static final CRC32 crc = new CRC32();
  /**
   * Created lazily by initHttp and reused for later posts, which is why postPayload removes each
   * header before adding it again.
   */
  private HttpPost httpPost = null;
  private HttpParams httpParams = null;
  private DbManager analysisStore;

  public AnalysisUploadTask()
  {
  }

  public AnalysisUploadTask(boolean skipTrafficCheck)
  {
    super(skipTrafficCheck);
  }

  @Override
  protected void doRequest()
  {
    // With four stored records nothing is sent and they wait for a later run; with five or more,
    // all of them go out.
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
      Analysis[] analyses = this.analysisStore.queryAnalysis();
      // A zero result means a null or empty array or any failure, so the records stay stored and
      // are retried on a later run.
      if (sendAnalyses(analyses) == 0)
      {
        Logger2.debug("UploadSendAnalysisTask", "no reported analysis.");
        return;
      }
      // Deletes exactly the array that was sent; records stored after queryAnalysis ran are not
      // part of it.
      this.analysisStore.deleteAnalysis(analyses);
      return;
    }
    catch (Exception e)
    {
      Logger2.error("UploadSendAnalysisTask", "some error occured when dispatch. " + e.getMessage());
    }
  }

  private int sendAnalyses(Analysis[] analyses)
  {
    if ((analyses == null) || (analyses.length == 0))
      return 0;
    try
    {
      // The text is encoded as UTF-8 before compression; any exception from building or posting is
      // logged and reported as zero sent.
      byte[] payload = buildPayload(analyses).getBytes("UTF-8");
      postPayload(payload);
      Logger2.info("UploadSendAnalysisTask", analyses.length + " analysis(s) send success!");
      return analyses.length;
    }
    catch (Exception e)
    {
      Logger2.logException("UploadSendAnalysisTask", "", e);
    }
    return 0;
  }

  private String buildPayload(Analysis[] analyses)
  {
    // Clears the shared builder so that lines from an earlier upload are not sent again.
    payloadBuilder.delete(0, payloadBuilder.length());
    // Device id, id type and app token are read once per payload and repeated on every record's
    // line.
    String deviceId = ConfigManager.getInstance().getLocalDeviceId();
    String deviceIdType = ConfigManager.getInstance().getLocalDeviceIdType();
    String appToken = ConfigManager.getInstance().getAppToken();
    int i = analyses.length;
    for (int j = 0; j < i; j++)
    {
      Analysis analysis = analyses[j];
      // The array position of each value is the argument index the format string refers to, so
      // reordering these assignments changes the line layout.
      Object[] fields = new Object[10];
      fields[0] = deviceId;
      fields[1] = deviceIdType;
      fields[2] = appToken;
      fields[3] = analysis.getStartTime();
      fields[4] = analysis.getEndTime();
      fields[5] = analysis.getCount();
      fields[6] = analysis.getStatus();
      fields[7] = analysis.getNetworkType();
      fields[8] = analysis.getBytes();
      fields[9] = analysis.getRssi();
      String line = String.format("", fields);
      payloadBuilder.append(line);
      // Each record ends with a newline, so five records produce five lines.
      payloadBuilder.append("\n");
    }
    return payloadBuilder.toString();
  }

  // Compresses and DES-encrypts the payload, then posts it with a CRC32 header of the encrypted bytes
  private void postPayload(byte[] payload) throws Exception
  {
    // An empty payload fails before any network setup; sendAnalyses catches this and reports zero
    // sent.
    if ((payload == null) || (payload.length == 0))
      throw new Exception("bytes empty!");
    initHttp();
    // The steps run in a fixed order: compress, then encrypt, then compute the CRC over the
    // encrypted bytes, which are exactly the body that is posted.
    byte[] compressed = Utils.deflate(payload);
    // The first element supplies the DES key bytes and the second is sent as a header, so both
    // come from one timestamp.
    String[] timestampPair = DesEncryptor.createTimestampPair();
    byte[] encrypted = DesEncryptor.desEncrypt(compressed, timestampPair[0].getBytes("UTF-8"));
    this.httpPost.removeHeaders("keypreHead");
    this.httpPost.addHeader("keypreHead", timestampPair[1]);
    // The reset is needed because the static CRC would otherwise continue from the previous
    // upload's value.
    crc.reset();
    crc.update(encrypted);
    this.httpPost.removeHeaders("");
    this.httpPost.addHeader("", String.valueOf(crc.getValue()));
    // The URL is read from ConfigManager on every post, so a changed setting applies to the next
    // upload.
    this.httpPost.setURI(URI.create(ConfigManager.getInstance().getStatisUrl()));
    ByteArrayEntity entity = new ByteArrayEntity(encrypted);
    entity.setContentType("binary/octet-stream");
    this.httpPost.setEntity(entity);
    // A new client is made for each post and shut down in the finally block, which releases its
    // connections even when execute throws.
    DefaultHttpClient client = new DefaultHttpClient(this.httpParams);
    try
    {
      client.setHttpRequestRetryHandler(retryHandler);
      HttpResponse response = client.execute(this.httpPost);
      // Any status other than 200 becomes an IOException, so sendAnalyses returns zero and the
      // records are kept.
      if (response.getStatusLine().getStatusCode() != 200)
        throw new IOException("response is not ok! reponse code = " + response.getStatusLine().getStatusCode());
    }
    catch (UnknownHostException e)
    {
      // A failed DNS lookup sets ConfigManager's force-update flag before the exception is
      // rethrown to sendAnalyses.
      ConfigManager.getInstance().setForceUpdate(true);
      throw e;
    }
    finally
    {
      client.getConnectionManager().shutdown();
    }
  }

  private void initHttp()
  {
    // The connection timeout of 300000 ms is five minutes; the socket timeout is taken from a
    // ServerConfigStorage value when the params are first built.
    if (this.httpParams == null)
    {
      this.httpParams = new BasicHttpParams();
      HttpConnectionParams.setSoTimeout(this.httpParams, ServerConfigStorage.getInstance().getMaxAppCount());
      HttpConnectionParams.setConnectionTimeout(this.httpParams, 300000);
    }
    if (this.httpPost == null)
    {
      this.httpPost = new HttpPost();
      // The close header is added once, when the reusable request is first created.
      this.httpPost.addHeader("Connection", "close");
    }
  }

  public void setAnalysisStore(DbManager analysisStore)
  {
    this.analysisStore = analysisStore;
  }
}
