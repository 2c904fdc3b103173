package com.lenovo.lps.hds.shared.client;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable user settings holder; changing field names or types breaks deserialization of data
 * written with this serialVersionUID.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 6597889690444012071L;

    private String userName;

    private int auth;

    private long deadline;

    private long maxFileSize;

    /**
     * Array form kept alongside the list form below; the two are set independently and are never
     * synchronised by this class.
     */
    private String[] clustor;

    /**
     * List form of the same cluster setting; callers should read this rather than the deprecated
     * array getter.
     */
    private List<String> cluster;

    private String lcsID;

    private String lcsKey;

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the auth
     */
    public int getAuth() {
        return auth;
    }

    /**
     * @param auth
     *            the auth to set
     */
    public void setAuth(int auth) {
        this.auth = auth;
    }

    /**
     * @return the deadline
     */
    public long getDeadline() {
        return deadline;
    }

    /**
     * @param deadline
     *            the deadline to set
     */
    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    /**
     * @return the maxFileSize
     */
    public long getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * @param maxFileSize
     *            the maxFileSize to set
     */
    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * @return the clustor
     */
    @Deprecated
    public String[] getClustor() {
        // The internal array is returned as is, so changes by the caller alter this object.
        return clustor;
    }

    /**
     * @param clustor
     *            the clustor to set
     */
    @Deprecated
    public void setClustor(String[] clustor) {
        this.clustor = clustor;
    }

    /**
     * @return the cluster
     */
    public List<String> getCluster() {
        return cluster;
    }

    /**
     * @param cluster
     *            the cluster to set
     */
    public void setCluster(List<String> cluster) {
        // The list is stored by reference, not copied.
        this.cluster = cluster;
    }

    /**
     * @return the lcsID
     */
    public String getLcsID() {
        return lcsID;
    }

    /**
     * @param lcsID
     *            the lcsID to set
     */
    public void setLcsID(String lcsID) {
        this.lcsID = lcsID;
    }

    /**
     * @return the lcsKey
     */
    public String getLcsKey() {
        return lcsKey;
    }

    /**
     * @param lcsKey
     *            the lcsKey to set
     */
    public void setLcsKey(String lcsKey) {
        this.lcsKey = lcsKey;
    }

}
