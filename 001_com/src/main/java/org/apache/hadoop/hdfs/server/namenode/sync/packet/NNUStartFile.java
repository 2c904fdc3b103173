/*
 * Serializes the body of a file-start update: three strings, then replication as a short, block
 * size as a long, the permission status and a timestamp. write and readFields walk the fields in
 * the same order, so a field added to one must go at the same place in the other, or every later
 * field is read from the wrong bytes.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.fs.permission.PermissionStatus;
import org.apache.hadoop.io.Text;

/**
 * A file started (under construction): path, lease holder, client machine, replication, block
 * size, permission and time (update type 4).
 */
public class NNUStartFile extends NNUpdateUnit {
	public String src;
	public String holder;
	public String clientMachine;
	public short replication;
	public long blockSize;
	public PermissionStatus permissions;
	public long timestamp;

	@Override
	public void readFields(DataInput in) throws IOException {
		src = Text.readString(in);
		holder = Text.readString(in);
		clientMachine = Text.readString(in);
		replication = in.readShort();
		blockSize = in.readLong();
		permissions = PermissionStatus.read(in);
		timestamp = in.readLong();
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, src);
		Text.writeString(out, holder);
		Text.writeString(out, clientMachine);
		out.writeShort(replication);
		out.writeLong(blockSize);
		permissions.write(out);
		out.writeLong(timestamp);
	}
}
