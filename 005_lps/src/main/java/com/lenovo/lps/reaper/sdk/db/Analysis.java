/*
 * Holds one row of the Analysis table (an id, start and end times, a count, a status, network
 * type, byte total and rssi), which AnalysisDao moves to and from the database.
 */
package com.lenovo.lps.reaper.sdk.db;

/**
 * 系统分析数据
 *
 */
public class Analysis {
    private String Id;
    private Long startTime = 0L;
    private Long endTime = 0L;
    private Integer count = 0;
    private Integer status = 0;
    /**
     * Unlike the other numeric fields, this one has no default, so it starts null, and clear()
     * leaves it unchanged.
     */
    private Integer networkType;
    private Long bytes = 0L;
    private String rssi;

    public Analysis() {
    }

    public Analysis(String analysisId) {
	Id = analysisId;
    }

    /**
     * AnalysisDao.readEntity calls this constructor, so any argument may be null when the matching
     * column is NULL, replacing the 0 defaults.
     */
    public Analysis(String Id, Long startTime, Long endTime, Integer count, Integer status, Integer network, Long bytes, String rssi) {
	this.Id = Id;
	this.startTime = startTime;
	this.endTime = endTime;
	this.count = count;
	this.status = status;
	this.networkType = network;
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

    public void setNetworkType(Integer network) {
	this.networkType = network;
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
     * Resets the fields to the values a no-arg instance starts with, except networkType, which
     * keeps its current value.
     */
    public void clear() {
	Id = null;
	startTime = 0L;
	endTime = 0L;
	count = 0;
	status = 0;
	bytes = 0L;
	rssi = null;
    }

}
