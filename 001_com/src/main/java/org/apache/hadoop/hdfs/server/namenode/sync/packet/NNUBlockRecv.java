/*
 * Carries one received-block report between namenodes, written as node, block and delete hint and
 * read back in that order.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.io.Text;

/**
 * A block a datanode received: the datanode, the block and the node to delete a copy from
 * (update type 36).
 */
public class NNUBlockRecv extends NNUpdateUnit {
	public String node;
	public Block blk;
	public String delHint;

	@Override
	public void readFields(DataInput in) throws IOException {
		node = Text.readString(in);
		// A fresh Block is created on each read, so a previously read block is never overwritten
		// in place.
		blk = new Block();
		blk.readFields(in);
		delHint = Text.readString(in);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, node);
		blk.write(out);
		Text.writeString(out, delHint);
	}
}
