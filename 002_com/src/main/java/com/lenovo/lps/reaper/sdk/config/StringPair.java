/*
 * Holds two strings that set never leaves null: null arguments are stored as empty strings. Before
 * the first set, both getters return null, and reset changes nothing.
 */
package com.lenovo.lps.reaper.sdk.config;

final class StringPair {

    private String first;
    private String second;

    public final void reset() {
    }

    public final String getFirst() {
        return first;
    }

    public final String getSecond() {
        return second;
    }

    public final void set(String first, String second) {
        if (first == null) {
            first = "";
        }
        this.first = first;
        if (second == null) {
            second = "";
        }
        this.second = second;
    }
}
