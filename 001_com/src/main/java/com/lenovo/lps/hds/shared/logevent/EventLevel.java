/*
 * Severity levels of log events, each with a fixed number from 1 to 3.
 */
package com.lenovo.lps.hds.shared.logevent;

public enum EventLevel {
    INFO(1), WARN(2), ERROR(3);

    private final int value;

    EventLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
