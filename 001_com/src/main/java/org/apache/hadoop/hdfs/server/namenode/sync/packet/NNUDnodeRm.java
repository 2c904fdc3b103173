/*
 * Carries one removed datanode's name through the update stream; the body is only that string,
 * written and read in Text's string format.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;

/**
 * A datanode removed: its name (update type 37).
 */
public class NNUDnodeRm extends NNUpdateUnit {
	public String name;

	@Override
	public void readFields(DataInput in) throws IOException {
		name = Text.readString(in);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, name);
	}
}
