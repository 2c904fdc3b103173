/*
 * Update body for one attribute change on a path. The op code chooses what follows it: a
 * replication short, a permission short, or a user and group string pair. The path src is always
 * written last. readFields and write use the same switch, so the two must change together.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;

public class NNUINodeInfo extends NNUpdateUnit {

	public static final short  NNU_REP    = 1;
	public static final short  NNU_PERM   = 2;
	public static final short  NNU_OWNER  = 3 + 9; 
	
	public short op = 0;
	public short replication = 0;
	public short perm = 0;
	public String user = null;
	public String group = null;
	
	public String src = null;
	
	@Override
	public void readFields(DataInput in) throws IOException 
	{
		op = in.readShort();
		
		// Any other op, including the default 0, carries no payload, so only op and src go on the
		// wire.
		switch(op)
		{
		case NNU_REP:
			replication = in.readShort();
			break;
			
		case NNU_PERM:
			perm = in.readShort();
			break;
			
		case NNU_OWNER:
			user = Text.readString(in);
			group = Text.readString(in);
			break;
		}
		
		src = Text.readString(in);
	}

	@Override
	public void write(DataOutput out) throws IOException 
	{
		out.writeShort(op);
		
		switch(op)
		{
		case NNU_REP:
			out.writeShort(replication);
			break;
			
		case NNU_PERM:
			out.writeShort(perm);
			break;
		
		case NNU_OWNER:
			Text.writeString(out, user);
			Text.writeString(out, group);
			break;
		}
		
		Text.writeString(out, src);
	}
	
	/**
	 * Both constructors leave op at 0, so only op and src are serialized until a caller sets op
	 * and its matching field.
	 */
	public NNUINodeInfo()
	{
		op = 0;
		src = "";
	}
	
	public NNUINodeInfo(String src)
	{
		op = 0;
		this.src = src;
	}
}
