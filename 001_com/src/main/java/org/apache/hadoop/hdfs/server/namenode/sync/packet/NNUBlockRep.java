/*
 * Carries one replication order: the block, then the source, then a count-prefixed list of
 * targets, and readFields mirrors that layout.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.io.Text;

/**
 * A block sent for replication: the block, the datanode it is copied from and the targets
 * (update type 35).
 */
public class NNUBlockRep extends NNUpdateUnit {
	public Block blk;
	public String src;
	/**
	 * Starts empty so write can emit a count of 0 before any targets are set.
	 */
	public String[] targets = new String[0];

	@Override
	public void readFields(DataInput in) throws IOException {
		blk = new Block();
		blk.readFields(in);
		src = Text.readString(in);
		// The 4-byte count comes first, so a count of 3 makes the loop read exactly three strings.
		targets = new String[in.readInt()];
		for (int i = 0; i < targets.length; i++)
			targets[i] = Text.readString(in);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		blk.write(out);
		Text.writeString(out, src);
		out.writeInt(targets.length);
		for (String target : targets)
			Text.writeString(out, target);
	}
}
