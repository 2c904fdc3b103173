/*
 * Serializes a lease update as two Text strings, holder first and path second; readFields takes
 * them back in that order, so swapping either side would swap the values.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;

/**
 * A lease renewed or handed on: holder and path (update type 16).
 */
public class NNUpdateLease extends NNUpdateUnit {
	public String holder;
	public String src;

	@Override
	public void readFields(DataInput in) throws IOException {
		holder = Text.readString(in);
		src = Text.readString(in);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, holder);
		Text.writeString(out, src);
	}
}
