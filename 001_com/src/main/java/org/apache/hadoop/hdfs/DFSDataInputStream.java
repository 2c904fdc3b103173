/*
 * Makes DFSClient's nested input stream wrapper usable as a top-level public class, handing the
 * wrapped DFSInputStream straight to the nested class.
 */
package org.apache.hadoop.hdfs;

import java.io.IOException;

/**
 * The in-house Hadoop's public DFSDataInputStream: stock 0.20.2 keeps it nested in DFSClient,
 * where other packages can't reach it.
 */
public class DFSDataInputStream extends DFSClient.DFSDataInputStream {

    public DFSDataInputStream(DFSClient.DFSInputStream in) throws IOException {
        super(in);
    }
}
