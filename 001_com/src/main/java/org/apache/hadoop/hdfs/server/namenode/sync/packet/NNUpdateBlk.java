/*
 * Update body for one block event. It holds the block, its path, a holder string, an add flag and
 * an optional list of datanode strings, which is encoded as a count followed by each entry.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.io.Text;

public class NNUpdateBlk extends NNUpdateUnit {
	
	public Block blk;
	public String src;
	public String holder;
	public boolean add;
	public LinkedList<String> dnodes;
	
	@Override
	public void readFields(DataInput in) throws IOException 
	{
		int count = 0;
		blk = new Block();
		blk.readFields(in);
		src = Text.readString(in);
		holder = Text.readString(in);
		add = in.readBoolean();
		count = in.readInt();
		// A count of zero or less gives null rather than an empty list.
		if (count > 0) {
		  dnodes = new LinkedList<String>();
		  for (int i = 0; i < count; i++) {
		    dnodes.add(Text.readString(in));
		  }
		} else {
		  dnodes = null;
		}
	}

	@Override
	public void write(DataOutput out) throws IOException 
	{
		int count = 0;
		blk.write(out);
		Text.writeString(out, src);
		Text.writeString(out, holder);
		out.writeBoolean(add);
		// A null list and an empty list both encode as 0, so an empty list reads back as null; two
		// entries write 2 followed by both strings.
		count = (dnodes != null) ? dnodes.size() : 0;
		out.writeInt(count);
		if( count > 0 ) {
		  ListIterator<String> iter = dnodes.listIterator();
		  while (iter.hasNext()) {
			  Text.writeString(out, iter.next());
		  }
		}
	}
	
}
