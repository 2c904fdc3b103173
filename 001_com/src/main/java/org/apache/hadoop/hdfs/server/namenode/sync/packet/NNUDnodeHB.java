/*
 * Packs one datanode heartbeat as the name string, three 8-byte longs and a 4-byte int, read and
 * written in the same fixed order.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;

/**
 * A datanode heartbeat: datanode name, capacity, used, remaining and transfer count (update type 34).
 */
public class NNUDnodeHB extends NNUpdateUnit {
	public String name;
	public long capacity;
	public long dfsUsed;
	public long remaining;
	public int xceiverCount;

	@Override
	public void readFields(DataInput in) throws IOException {
		// The reads follow write's order exactly; swapping two longs would silently exchange
		// capacity and usage.
		name = Text.readString(in);
		capacity = in.readLong();
		dfsUsed = in.readLong();
		remaining = in.readLong();
		xceiverCount = in.readInt();
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, name);
		out.writeLong(capacity);
		out.writeLong(dfsUsed);
		out.writeLong(remaining);
		out.writeInt(xceiverCount);
	}
}
