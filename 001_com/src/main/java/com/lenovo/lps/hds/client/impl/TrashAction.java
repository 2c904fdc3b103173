/*
 * Lists two trash actions, MOVE and RECOVER, each holding its own name as value.
 */
package com.lenovo.lps.hds.client.impl;

public enum TrashAction {

    MOVE ("MOVE"),
    RECOVER("RECOVER");
    private final String value;

    private TrashAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
