/*
 * Records a closed new file as path, 8-byte timestamp and a count-prefixed run of blocks, and
 * readFields reads them back in the same order.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.io.Text;

/**
 * A new file closed: its path, time and blocks (update type 5).
 */
public class NNUCloseNewFile extends NNUpdateUnit {
	public String src;
	public long timestamp;
	/**
	 * Starts empty so an unfilled update still writes a block count of 0.
	 */
	public Block[] blocks = new Block[0];

	@Override
	public void readFields(DataInput in) throws IOException {
		src = Text.readString(in);
		timestamp = in.readLong();
		// Each block gets its own new Block object to read into. For example, a count of 2 reads
		// two consecutive block records.
		blocks = new Block[in.readInt()];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new Block();
			blocks[i].readFields(in);
		}
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, src);
		out.writeLong(timestamp);
		out.writeInt(blocks.length);
		for (Block block : blocks)
			block.write(out);
	}
}
