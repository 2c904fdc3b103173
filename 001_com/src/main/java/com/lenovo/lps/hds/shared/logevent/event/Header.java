/*
 * Mutable holder for a log event's head fields, filled and read through plain accessors. Level and
 * type are plain ints with no range check, and no setter checks the protocol number's length or
 * that length fits the body.
 */
package com.lenovo.lps.hds.shared.logevent.event;

/**
 * Head of a log event: protocol number (4 characters), level, type, send time and body length.
 */
public class Header {

    private String proNumber;
    private int level;
    private int type;
    private long currentTime;
    private long length;

    public String getProNumber() {
        return proNumber;
    }

    public void setProNumber(String proNumber) {
        this.proNumber = proNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
