/*
 * Builds a network diagnostic event for a configured host, in one of two modes chosen by the host
 * type. For Domain it pings and resolves both the host and a fixed reference host. For any other
 * type it records the HTTP status codes of the two hosts. The probes run only when reporting data
 * is permitted; otherwise each value holds a placeholder string. setType and setHost must be
 * called before getEvent runs.
 */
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
    // With no network available no event is built, and none of the probes below run.
    if (!NetworkState.isNetworkAvailable()) {
      return null;
    }
    // The type must already be set, because a null type throws NullPointerException here. Any type
    // other than Domain, not only Http, falls through to the HTTP branch.
    if (this.type.equals(HostType.Domain))
    {
      // Domain check: ping and resolve the host and a reference host
      String host = this.host;
      ConfigManager configManager = ConfigManager.getInstance();
      String appToken = configManager.getAppToken();
      String action = HostType.Domain.toString();
      // The filtered output of getprop for dns entries goes into the event's extra text field. The
      // HTTP branch passes an empty string there instead.
      String dnsProperties = CommonUtils.execAndFilter("getprop", "dns");
      String userId = configManager.getUserId();
      String userIdClass = configManager.getUserIdClass();
      Level level = ServerConfigStorage.getInstance().lookupValue("__DETECT__", HostType.Domain.toString());
      ParamMap paramMap = new ParamMap();
      if (host != null)
      {
        // A null or empty host still produces an event, but its parameter map stays empty.
        if (host.length() > 0)
        {
          // This placeholder is kept when reporting is not permitted, so the event still records
          // that the probes were skipped.
          String hostPing = "TRAFFIC_NOT_PERMITTED";
          String referencePing = "TRAFFIC_NOT_PERMITTED";
          String hostAddresses = "TRAFFIC_NOT_PERMITTED";
          String referenceAddresses = "TRAFFIC_NOT_PERMITTED";
          if (AnalyticsTracker.getInstance().isPermitReportData())
          {
            // The host is pinged only if isHostName accepts it; otherwise its ping slot holds an
            // empty string. Each ping sends three packets.
            hostPing = isHostName(host) ? CommonUtils.execCommand(String.format("ping -c 3 %s", new Object[] { host })) : "";
            referencePing = CommonUtils.execCommand(String.format("ping -c 3 %s", new Object[] { "www.baidu.com" }));
            hostAddresses = CommonUtils.resolveIpAddresses(host);
            referenceAddresses = CommonUtils.resolveIpAddresses("www.baidu.com");
          }
          // Slots 1 and 3 describe the target host, and slots 2 and 4 describe the reference host.
          paramMap.put(1, host, hostPing);
          paramMap.put(2, "www.baidu.com", referencePing);
          paramMap.put(3, host, hostAddresses);
          paramMap.put(4, "www.baidu.com", referenceAddresses);
        }
      }
      return new Event(configManager.getContext().getPackageName(), appToken, "__DETECT__", action, dnsProperties, 1.0D, userId, userIdClass, level, paramMap);
    }
    // Http check: request the host and a reference host and record the status codes
    String host = this.host;
    ConfigManager configManager = ConfigManager.getInstance();
    String appToken = configManager.getAppToken();
    String action = HostType.Http.toString();
    String userId = configManager.getUserId();
    String userIdClass = configManager.getUserIdClass();
    Level level = ServerConfigStorage.getInstance().lookupValue("__DETECT__", HostType.Http.toString());
    ParamMap paramMap = new ParamMap();
    if (host != null)
    {
      if (host.length() > 0)
      {
        String hostStatus = "TRAFFIC_NOT_PERMITTED";
        String referenceStatus = "TRAFFIC_NOT_PERMITTED";
        if (AnalyticsTracker.getInstance().isPermitReportData())
        {
          // Status codes are turned into text so that they share the same string slots as the
          // placeholder.
          hostStatus = String.valueOf(CommonUtils.getHttpStatusCode(host));
          referenceStatus = String.valueOf(CommonUtils.getHttpStatusCode("www.baidu.com"));
        }
        paramMap.put(1, host, hostStatus);
        paramMap.put(2, "www.baidu.com", referenceStatus);
      }
    }
    return new Event(configManager.getContext().getPackageName(), appToken, "__DETECT__", action, "", 1.0D, userId, userIdClass, level, paramMap);
  }
  
  public final void setHost(String host)
  {
    this.host = host;
  }
  
  /**
   * Accepts only letters, digits, '.', '-', '_' and ':', and rejects an empty value or a leading
   * '-', so ping never reads the value as an option. For example, 'host-1.net' passes, while '-c'
   * and 'a b' fail.
   */
  private static boolean isHostName(String value)
  {
    if ((value.length() == 0) || (value.charAt(0) == '-')) {
      return false;
    }
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      boolean allowed = ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '.') || (c == '-') || (c == '_') || (c == ':');
      if (!allowed) {
        return false;
      }
    }
    return true;
  }
  
  public final void setType(HostType type)
  {
    this.type = type;
  }
}
