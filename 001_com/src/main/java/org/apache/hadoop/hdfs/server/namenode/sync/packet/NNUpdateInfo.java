/*
 * Writes and reads the fixed head that precedes every update body: the id as a Text string, then
 * the type as a four-byte int.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;

/**
 * Head of an update: its id (ids sort in the order the updates were made) and its type, which
 * tells NNUpdateUnit.read the body that follows.
 */
public class NNUpdateInfo implements Writable {

    private String updateID;
    private int updateType;

    /**
     * The no-argument form gives an empty id and type 0, to be filled by readFields when the head
     * is read off a stream.
     */
    public NNUpdateInfo() {
        this("", 0);
    }

    public NNUpdateInfo(String updateID, int updateType) {
        this.updateID = updateID;
        this.updateType = updateType;
    }

    public String getUpdateID() {
        return updateID;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void readFields(DataInput in) throws IOException {
        updateID = Text.readString(in);
        updateType = in.readInt();
    }

    public void write(DataOutput out) throws IOException {
        Text.writeString(out, updateID);
        out.writeInt(updateType);
    }
}
