/*
 * Mutable pair of long start and end values, set through the constructor or the setters; neither
 * checks that start is not after end.
 */
package com.lenovo.lps.reaper.sdk.model;

public final class TimeRange {
    private long start;

    private long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public final long getStart() {
        return start;
    }

    public final void setStart(long start) {
        this.start = start;
    }

    public final long getEnd() {
        return end;
    }

    public final void setEnd(long end) {
        this.end = end;
    }
}
