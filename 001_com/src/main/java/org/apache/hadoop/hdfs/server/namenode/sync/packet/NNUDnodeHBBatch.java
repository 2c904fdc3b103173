/*
 * Bundles heartbeats as a 4-byte count followed by each heartbeat's own record, with no
 * separators. Two heartbeats give the count then two records back to back.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;


/**
 * Several datanode heartbeats in one update (update type 38).
 */
public class NNUDnodeHBBatch extends NNUpdateUnit {
	public NNUDnodeHB[] heartbeats = new NNUDnodeHB[0];

	@Override
	public void readFields(DataInput in) throws IOException {
		heartbeats = new NNUDnodeHB[in.readInt()];
		for (int i = 0; i < heartbeats.length; i++) {
			// A new NNUDnodeHB is made per entry, so the array's elements never share state.
			heartbeats[i] = new NNUDnodeHB();
			heartbeats[i].readFields(in);
		}
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeInt(heartbeats.length);
		for (NNUDnodeHB heartbeat : heartbeats)
			heartbeat.write(out);
	}
}
