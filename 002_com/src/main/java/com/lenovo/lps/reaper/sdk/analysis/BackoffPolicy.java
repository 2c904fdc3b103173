/*
 * Holds one shared position in a fixed table of delays. Callers step through it with advance and
 * return to the first entry with reset.
 */
package com.lenovo.lps.reaper.sdk.analysis;

public final class BackoffPolicy {

    /** Returns the singleton instance. */
    public static BackoffPolicy getInstance() {
        return instance;
    }

    private static BackoffPolicy instance = new BackoffPolicy();
    /**
     * Seven entries: advance from index 6 wraps to 0. Three advances after reset make currentDelay
     * return 5.
     */
    private static final int delays[] = { 0, 0, 0, 5, 15, 30, 60 };
    private int index;

    private BackoffPolicy() {
        index = 0;
    }

    /** Advances to the next back off delay, circularly. */
    public final void advance() {
        index = (index + 1) % delays.length;
    }

    /** Resets to the start. */
    public final void reset() {
        index = 0;
    }

    /** Returns the current delay. */
    public final int currentDelay() {
        int delay = 0;

        try {
            delay = delays[index];
        } catch (Exception ex) {
            index = 0;
        }

        return delay;
    }
}
