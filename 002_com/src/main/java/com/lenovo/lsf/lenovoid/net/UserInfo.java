/*
 * Mutable holder for one user's details as parsed from a reply. An error code is set instead when
 * the lookup failed. Only the id and location have getters.
 */
package com.lenovo.lsf.lenovoid.net;

/** User info read from verifyst/1.2/getuserinfo; error holds the USS code when it failed. */
public class UserInfo {
    private String userId;
    private String userName;
    private String location;
    private String deviceID;
    private boolean verified;
    private BindAccountInfo bindAccount;
    private String error;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setBindAccount(BindAccountInfo bindAccount) {
        this.bindAccount = bindAccount;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Prints only the id, name and error. Location, device id, the verified flag and the bound
     * account are left out.
     */
    @Override
    public String toString() {
        return "UserInfo[userId=" + userId + ", userName=" + userName + ", error=" + error + "]";
    }
}
