/*
 * Describes a slave namenode and serialises it as a Hadoop Writable. The name and slave id are
 * written as Text strings, then the port as a 4-byte int, and readFields reads them back in that
 * same order.
 */
package org.apache.hadoop.hdfs.server.namenode.sync;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;

/**
 * Identity of a slave namenode: its name (the "host:port" its sync service listens on), its
 * slave id and its port.
 */
public class NNSlaveID implements Writable {

    protected String name;
    protected String nnSlaveID;
    protected int port;

    /**
     * A no-argument constructor lets Writable machinery create an instance before readFields fills
     * it; -1 marks a port not yet read.
     */
    public NNSlaveID() {
        this("", "", -1);
    }

    public NNSlaveID(String name, String nnSlaveID, int port) {
        this.name = name;
        this.nnSlaveID = nnSlaveID;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNNSlaveID() {
        return nnSlaveID;
    }

    public void setNnSlaveID(String nnSlaveID) {
        this.nnSlaveID = nnSlaveID;
    }

    public int getPort() {
        return port;
    }

    /**
     * The fields must be read in the order write emits them, or the strings and the int would be
     * misaligned.
     */
    public void readFields(DataInput in) throws IOException {
        name = Text.readString(in);
        nnSlaveID = Text.readString(in);
        port = in.readInt();
    }

    public void write(DataOutput out) throws IOException {
        Text.writeString(out, name);
        Text.writeString(out, nnSlaveID);
        out.writeInt(port);
    }
}
