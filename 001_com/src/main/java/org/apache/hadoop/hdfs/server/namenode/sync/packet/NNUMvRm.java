/*
 * Update body with two path strings, src then dst. readFields must read them in the same order
 * that write emits them.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;

public class NNUMvRm extends NNUpdateUnit {
	
	public String src;
	public String dst;
	
	@Override
	public void readFields(DataInput in) throws IOException 
	{
		src = Text.readString(in);
		dst = Text.readString(in);
	}

	@Override
	public void write(DataOutput out) throws IOException 
	{
		Text.writeString(out, src);
		Text.writeString(out, dst);
	}

}
