/*
 * Plain holder that login code fills in. errFlag decides how resultData is read, and the other
 * fields carry the account and ticket details of a successful login. Only the result and user name
 * can be read back through getters; the rest are set only.
 */
package com.lenovo.lsf.lenovoid.net;

/** Outcome of a login: on error resultData holds the USS code, otherwise the TGT. */
public class LoginResultInfo {
    /**
     * Public and without accessors. True means resultData holds an error code rather than a
     * ticket.
     */
    public boolean errFlag;
    private String resultData;
    private String username;
    private String userId;
    private String screenName;
    private String profileUrl;
    private String tgtData;
    private String ttl;

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setTgtData(String tgtData) {
        this.tgtData = tgtData;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    /**
     * Prints only the flag, the result and the user fields. The ticket, TTL, screen name and
     * profile URL are left out.
     */
    @Override
    public String toString() {
        return "LoginResultInfo[errFlag=" + errFlag + ", resultData=" + resultData + ", username="
                + username + ", userId=" + userId + "]";
    }
}
