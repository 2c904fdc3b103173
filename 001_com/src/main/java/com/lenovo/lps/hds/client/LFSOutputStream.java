/*
 * Wraps a Hadoop FSDataOutputStream as a DataOutputStream and carries the file's real path, which
 * whoever creates the stream sets after construction.
 */
package com.lenovo.lps.hds.client;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.hadoop.fs.FSDataOutputStream;

public class LFSOutputStream extends DataOutputStream {

    private String fileRealPath;

    public LFSOutputStream(FSDataOutputStream out) throws IOException {
        super(out);
    }

    public String getFileRealPath() {
        return fileRealPath;
    }

    public void setFileRealPath(String fileRealPath) {
        this.fileRealPath = fileRealPath;
    }
}
