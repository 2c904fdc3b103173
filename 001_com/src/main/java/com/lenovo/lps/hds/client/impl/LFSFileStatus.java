/*
 * Copies the path, length and folder flag of a Hadoop FileStatus into a plain object that prints
 * as the path followed by "<dir>" or the length.
 */
package com.lenovo.lps.hds.client.impl;

import org.apache.hadoop.fs.FileStatus;

/**
 * What the client tells of a file or folder in LFS.
 */
public class LFSFileStatus {

    private String path;
    private long length;
    private boolean dir;

    /**
     * @return null for null
     */
    public static LFSFileStatus convert(FileStatus status) {
        if (status == null)
            return null;
        LFSFileStatus lfs = new LFSFileStatus();
        lfs.path = status.getPath().toUri().getPath();
        lfs.length = status.getLen();
        lfs.dir = status.isDir();
        return lfs;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLength() {
        return length;
    }

    @Override
    public String toString() {
        return path + (dir ? " <dir>" : " " + length);
    }
}
