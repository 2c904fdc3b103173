/*
 * Serializable record of a logout, holding a user id, an issue time, a device id and a logout
 * time. toString writes it as a single line of text, and parse reads that text back into a new
 * object.
 */
package com.lenovo.lps.userservice.ticket;

import java.io.Serializable;

public class LogoutTGT implements Serializable
{
    
    private long userId;

    private long issueTime;
    
    private String deviceId;
    
    private long logoutTime;
    
    
    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }
    
    public long getIssueTime()
    {
        return issueTime;
    }

    public void setIssueTime(long issueTime)
    {
        this.issueTime = issueTime;
    }
    
    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public long getLogoutTime()
    {
        return logoutTime;
    }

    public void setLogoutTime(long logoutTime)
    {
        this.logoutTime = logoutTime;
    }

    @Override
    public String toString()
    {
        // The format is userId,issueTime,logoutTime;deviceId. The device id comes last, after the
        // first ';', so it may contain commas. For example, 7,100,200;dev,1 parses back with the
        // device id dev,1. A null device id is written as the text null.
        StringBuffer buf = new StringBuffer();
        buf.append(userId).append(",");
        buf.append(issueTime).append(",");
        buf.append(logoutTime).append(";");
        buf.append(deviceId);
        
        return buf.toString();
    }
    
    
    public static LogoutTGT parse(String str)
    {
        if (str == null)
        {
            return null;
        }
        
        LogoutTGT outTgt = new LogoutTGT();
        
        // Without any ';' in the string, nn is -1, so substring(0, -1) throws
        // StringIndexOutOfBoundsException. Fewer than three numbers before the ';' throws
        // ArrayIndexOutOfBoundsException.
        int nn = str.indexOf(';');
        outTgt.setDeviceId(str.substring(nn + 1));
        String[] ss = str.substring(0, nn).split(",");

        outTgt.setUserId(Long.parseLong(ss[0]));
        outTgt.setIssueTime(Long.parseLong(ss[1]));
        outTgt.setLogoutTime(Long.parseLong(ss[2]));
        
        return outTgt;
    }
}
