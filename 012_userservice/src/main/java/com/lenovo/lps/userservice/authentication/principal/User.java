/*
 * Declares the serializable contract for a user record, made only of paired getters and setters
 * for identity, device, registration, state flags, password, binding and name data, with no
 * behaviour of its own.
 */
package com.lenovo.lps.userservice.authentication.principal;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <strong>Representation of an authenticated user. </strong>
 * <p>
 * Note: this object is required to be Serializable.
 * </p>
 * 
 */
public interface User extends Serializable {

    /**
     * The id is a primitive long, so it can never be null; there is no "no id" marker here.
     */
    public long getId();

    public void setId(long id);

    public String getUserName();

    public void setUserName(String userName);

    public String getDeviceId();

    public void setDeviceId(String deviceId);

    /**
     * Account type is an int code; SystemConstants.AccountType and AccountTypeStr convert between
     * such codes and their names.
     */
    public int getAccountType();

    public void setAccountType(int accountType);

    public int getBinded();

    public void setBinded(int bindedState);

    public int getVerified();

    public void setVerified(int verified);

    /**
     * The register source IP is held as a long number, not as a dotted string.
     */
    public void setRegisterSourceIp(long registerSourceIp);

    public long getRegisterSourceIp();

    public Date getRegisterDate();

    public void setRegisterDate(Date registerDate);

    public int getEnabled();

    public void setEnabled(int enabled);

    public Date getFirstClientLoginDate();

    public void setFirstClientLoginDate(Date firstClientLoginDate);

    /**
     * Deleted, enabled, binded and verified are all ints rather than booleans, so values other
     * than 0 and 1 fit.
     */
    public void setDeleted(int deleted);

    public int getDeleted();

    public String getRegisterDeviceId();

    public void setRegisterDeviceId(String registerDeviceId);

    public String getPassword();

    public void setPassword(String password);

    void setBindPid(long bindPid);

    long getBindPid();

    public String getRealName();

    public void setRealName(String realName);

    public String getCb();

    public void setCb(String cb);
}
