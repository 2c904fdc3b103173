/*
 * Mutable record of one analysis row, which AnalysisDao maps column by column to the Analysis
 * table. Numeric fields are boxed so that a NULL column can be read back as null. The no-argument
 * and id constructors start them at 0, except networkType, which stays null until set.
 */
package com.lenovo.lps.reaper.sdk.db;

public class Analysis {

    /**
     * Primary key. AnalysisTracker fills it with a millisecond timestamp string.
     */
    private String Id;
    private Long startTime = 0L;
    private Long endTime = 0L;
    private Integer count = 0;
    private Integer status = 0;
    private Integer networkType;
    private Long bytes = 0L;
    private String rssi;

    public Analysis() {
    }

    public Analysis(String Id) {
        this.Id = Id;
    }

    /**
     * The argument order matches cursor columns 0 to 7 in AnalysisDao.readEntity. Null arguments
     * are kept as given instead of the 0 defaults.
     */
    public Analysis(String Id, Long startTime, Long endTime, Integer count, Integer status, Integer networkType, Long bytes, String rssi) {
        this.Id = Id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.status = status;
        this.networkType = networkType;
        this.bytes = bytes;
        this.rssi = rssi;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
    
    /**
     * Restores the no-argument constructor's state, except networkType, which keeps its current
     * value.
     */
    public void clear() {
        Id = null;
        startTime = 0l;
        endTime = 0l;
        count = 0;
        status = 0;
        bytes = 0l;
        rssi = null;
    }

}
