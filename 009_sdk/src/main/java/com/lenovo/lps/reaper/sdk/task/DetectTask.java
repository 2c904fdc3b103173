package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.CommonUtils;
import com.lenovo.lps.reaper.sdk.util.HostType;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class DetectTask
  extends EventSaveTask
{
  private String host;
  private HostType type;
  
  public DetectTask()
  {
    super(false);
  }
  
  @Override
  protected final Event getEvent()
  {
    // Without a network there is nothing to measure, so no event is produced at all.
    if (!NetworkState.isNetworkAvailable()) {
      return null;
    }
    // Any type other than Domain, including Http, takes the HTTP status branch below.
    if (this.type.equals(HostType.Domain))
    {
      // Domain check: ping and resolve the host and a reference host
      String str1 = this.host;
      ConfigManager localConfigManager = ConfigManager.getInstance();
      String str2 = localConfigManager.getAppToken();
      String str3 = HostType.Domain.toString();
      // Records the device's DNS-related system properties alongside the results.
      String str4 = CommonUtils.execAndFilter("getprop", "dns");
      String str5 = localConfigManager.getUserId();
      String str6 = localConfigManager.getUserIdClass();
      Level localLogLevel = ServerConfigStorage.getInstance().lookupValue("__DETECT__", HostType.Domain.toString());
      ParamMap localParamMap = new ParamMap();
      // A null or empty host still yields an event, but with an empty parameter map.
      if (str1 != null)
      {
        if (str1.length() > 0)
        {
          // These placeholders are reported unchanged when data reporting is not permitted, so no
          // traffic is generated.
          String str8 = "TRAFFIC_NOT_PERMITTED";
          String str9 = "TRAFFIC_NOT_PERMITTED";
          String str10 = "TRAFFIC_NOT_PERMITTED";
          String str11 = "TRAFFIC_NOT_PERMITTED";
          if (AnalyticsTracker.getInstance().isPermitReportData())
          {
            // The host is passed into a shell command, so it is pinged only if isHostName accepts
            // every character; otherwise the ping result is empty.
            str8 = isHostName(str1) ? CommonUtils.execCommand(String.format("ping -c 3 %s", new Object[] { str1 })) : "";
            str9 = CommonUtils.execCommand(String.format("ping -c 3 %s", new Object[] { "www.baidu.com" }));
            str10 = CommonUtils.resolveIpAddresses(str1);
            str11 = CommonUtils.resolveIpAddresses("www.baidu.com");
          }
          // Keys 1 to 4 pair each measured host with its result, in a fixed order.
          localParamMap.put(1, str1, str8);
          localParamMap.put(2, "www.baidu.com", str9);
          localParamMap.put(3, str1, str10);
          localParamMap.put(4, "www.baidu.com", str11);
        }
      }
      return new Event(localConfigManager.getContext().getPackageName(), str2, "__DETECT__", str3, str4, 1.0D, str5, str6, localLogLevel, localParamMap);
    }
    // Http check: request the host and a reference host and record the status codes
    String str12 = this.host;
    ConfigManager localConfigManager = ConfigManager.getInstance();
    String str13 = localConfigManager.getAppToken();
    String str14 = HostType.Http.toString();
    String str15 = localConfigManager.getUserId();
    String str16 = localConfigManager.getUserIdClass();
    Level localLogLevel2 = ServerConfigStorage.getInstance().lookupValue("__DETECT__", HostType.Http.toString());
    ParamMap localParamMap2 = new ParamMap();
    if (str12 != null)
    {
      if (str12.length() > 0)
      {
        String str18 = "TRAFFIC_NOT_PERMITTED";
        String str19 = "TRAFFIC_NOT_PERMITTED";
        if (AnalyticsTracker.getInstance().isPermitReportData())
        {
          // Status codes are stored as strings, so the placeholder and real results share one
          // type.
          str18 = String.valueOf(CommonUtils.getHttpStatusCode(str12));
          str19 = String.valueOf(CommonUtils.getHttpStatusCode("www.baidu.com"));
        }
        localParamMap2.put(1, str12, str18);
        localParamMap2.put(2, "www.baidu.com", str19);
      }
    }
    // The Http event carries an empty string where the Domain event carries DNS properties.
    return new Event(localConfigManager.getContext().getPackageName(), str13, "__DETECT__", str14, "", 1.0D, str15, str16, localLogLevel2, localParamMap2);
  }
  
  public final void setHost(String paramString)
  {
    this.host = paramString;
  }
  
  /**
   * Accepts letters, digits and '.', '-', '_', ':' only; an empty string or a leading '-' is
   * rejected, so the value cannot be read as a ping option.
   */
  private static boolean isHostName(String paramString)
  {
    if ((paramString.length() == 0) || (paramString.charAt(0) == '-')) {
      return false;
    }
    for (int i = 0; i < paramString.length(); i++)
    {
      char c = paramString.charAt(i);
      boolean bool = ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '.') || (c == '-') || (c == '_') || (c == ':');
      if (!bool) {
        return false;
      }
    }
    return true;
  }
  
  public final void setType(HostType paramHostType)
  {
    this.type = paramHostType;
  }
}
