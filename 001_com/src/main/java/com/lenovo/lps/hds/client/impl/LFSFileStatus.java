package com.lenovo.lps.hds.client.impl;

import org.apache.hadoop.fs.FileStatus;

/**
 * What the client tells of a file or folder in LFS.
 */
public class LFSFileStatus {

    private String path;
    private long length;
    private boolean dir;
    private long modificationTime;
    private short replication;
    private String owner;
    private String group;
    private short permission;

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
        lfs.modificationTime = status.getModificationTime();
        lfs.replication = status.getReplication();
        lfs.owner = status.getOwner();
        lfs.group = status.getGroup();
        lfs.permission = status.getPermission().toShort();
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

    public boolean isDir() {
        return dir;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public short getReplication() {
        return replication;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public short getPermission() {
        return permission;
    }

    @Override
    public String toString() {
        return path + (dir ? " <dir>" : " " + length);
    }
}
