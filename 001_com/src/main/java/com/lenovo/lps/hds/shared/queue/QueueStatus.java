/*
 * Holds the figures read from a queue server's status text; the eight groups of pattern line up,
 * in order, with the eight public fields, which have no accessors or checks.
 */
package com.lenovo.lps.hds.shared.queue;

import java.util.regex.Pattern;

/**
 * The state of a queue as the queue server's status page shows it.
 */
public class QueueStatus {

    /**
     * Groups: version, queue name, maximum number, get lap, get position, put lap, put position,
     * unread number.
     */
    public static Pattern pattern = Pattern.compile("HTTP Simple Queue Service v(\\S+)\\s+-*\\s*"
            + "Queue Name: (\\S+)\\s+Maximum number of queues: (\\d+)\\s+"
            + "Get position of queue \\((\\d+)\\w* lap\\): (\\d+)\\s+"
            + "Put position of queue \\((\\d+)\\w* lap\\): (\\d+)\\s+Number of unread queue: (\\d+)");

    public String version;
    public String queueName;
    public long maxNumber;
    /**
     * Lap groups keep the digits only: "(2nd lap): 40" gives lap 2 and position 40.
     */
    public long getLap;
    public long getPosition;
    public long putLap;
    public long putPosition;
    public long unreadNumber;
}
