/*
 * Update body with no fields; it reads and writes nothing and so adds zero bytes to the stream.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NNURplicaMon extends NNUpdateUnit {
	
	@Override
	public void readFields(DataInput in) throws IOException
	{
		return;
	}

	@Override
	public void write(DataOutput out) throws IOException
	{
		return;
	}
}
