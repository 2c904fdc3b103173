/*
 * Log event types, each mapped to a fixed number that getValue() returns.
 */
package com.lenovo.lps.hds.shared.logevent;

/**
 * Type of a log event; readers and writers handle type 1 (API) only.
 */
public enum EventType {
    API(1);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
