/*
 * Mutable holder for one linked alias account, keeping its name and verification status as
 * strings; parseUserInfo fills it from the first Alias entry of the identity JSON.
 */
package com.lenovo.lsf.lenovoid.net;

public class BindAccountInfo {
    private String bindName;
    private String status;

    public BindAccountInfo() {
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("bindName = ").append(getBindName()).append(" , bindStatus = ").append(getStatus());
        return sb.toString();
    }
}
