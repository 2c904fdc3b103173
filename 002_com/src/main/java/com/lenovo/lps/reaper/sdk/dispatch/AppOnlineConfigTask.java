/*
 * Fetches the app's online configuration from the server and stores it through the config2
 * ConfigManager. The inherited run checks the traffic gates and then isReady, which asks config2
 * whether an app update is due. Only then does sendRequest build a request from app and device
 * fields of the older ConfigManager and send it to the app-params URL, with the app token as the
 * appkey query parameter. A 200 body goes to processResponse, and every failure is logged, not
 * rethrown.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.http.HttpHelper;
import com.lenovo.lps.reaper.sdk.http.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.http.HttpResponse2;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public final class AppOnlineConfigTask
  extends ReaperHttpRequestTask
{
  /**
   * Passing true lets run skip only the report-permission gate; the transfer, network, readiness
   * and screen-off checks still apply.
   */
  public AppOnlineConfigTask(boolean skipTrafficCheck)
  {
    super(skipTrafficCheck);
  }
  
  /**
   * A body that is not a JSON object throws before saveAppConfig is called, so parse failures
   * never reach the stored configuration; the error is logged and swallowed.
   */
  private void processResponse(String responseBody)
  {
    try
    {
      com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().saveAppConfig(new JSONObject(responseBody));
      return;
    }
    catch (Exception e)
    {
      Logger2.error("AppOnlineConfigurationUpdateTask", "process response fail. " + e.getMessage());
    }
  }
  
  @Override
  public final void sendRequest()
  {
    ConfigManager configManager = ConfigManager.getInstance();
    Logger2.debug("AppOnlineConfigurationUpdateTask", "add app online configuration update task.");
    Logger2.debug("AppOnlineConfigurationUpdateTask", configManager.getAppParamsUrl());
    Logger.info("try get app online configuration.");
    try
    {
      String body = String.format("", new Object[] { configManager.getSdkVersion(), configManager.getLocalDeviceIdType(), configManager.getLocalDeviceId(), configManager.getAppVersionName(), Integer.valueOf(configManager.getAppVersionCode()), configManager.getChannel(), configManager.getOsVersion(), configManager.getLanguage(), configManager.getCountry(), configManager.getModel(), configManager.getManufacturer(), configManager.getScreenResolution() });
      // The URL is the app-params URL plus ?appkey= and the token, so base URL B and token T give
      // B?appkey=T; the body is sent as UTF-8 bytes.
      HttpResponse2 response = HttpHelper.execute(new HttpRequestBuilder().setMethod(1).setContentType("text/plain; charset=ISO-8859-1").setReadTimeout(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getRetryCount()).setTrustAllCerts(false).setUrl(new URL(String.format("%s?appkey=%s", new Object[] { configManager.getAppParamsUrl(), configManager.getAppToken() }))).setBody(body.getBytes("UTF-8")).build());
      int statusCode = response.getStatusCode();
      // Only 200 counts as success; any other code is logged with its value and nothing is saved.
      if (statusCode == 200)
      {
        processResponse(response.getBody());
        Logger2.info("AppOnlineConfigurationUpdateTask", "get app online configuration Success: " + response.getBody());
        Logger.info("get app online configuration success.");
        return;
      }
      Logger2.warn("AppOnlineConfigurationUpdateTask", "get app online configuration fail, status code: " + statusCode);
      return;
    }
    catch (UnknownHostException e)
    {
      // Both catch branches log the message and stack the same way; the task ends and nothing here
      // retries it.
      Logger2.exception("AppOnlineConfigurationUpdateTask", "Get app configuration fail. " + e.getMessage(), e);
      return;
    }
    catch (Exception e)
    {
      Logger2.exception("AppOnlineConfigurationUpdateTask", "Get app configuration fail. " + e.getMessage(), e);
    }
  }
  
  @Override
  protected final boolean isReady()
  {
    // Makes run send the request only when config2 reports that the app update is due.
    return com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().isAppUpdateDue();
  }
}
