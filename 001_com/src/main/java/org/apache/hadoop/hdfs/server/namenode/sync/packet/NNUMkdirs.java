/*
 * Serializes a folder-creation update body as path, permission status and timestamp; readFields
 * must consume the fields in exactly the order write emits them, since the stream carries no field
 * tags.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.fs.permission.PermissionStatus;
import org.apache.hadoop.io.Text;

/**
 * A folder made: its path, permission and time (update type 7).
 */
public class NNUMkdirs extends NNUpdateUnit {
	public String src;
	public PermissionStatus permissions;
	public long timestamp;

	@Override
	public void readFields(DataInput in) throws IOException {
		src = Text.readString(in);
		permissions = PermissionStatus.read(in);
		timestamp = in.readLong();
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, src);
		// Precondition: permissions is non-null before write is called.
		permissions.write(out);
		out.writeLong(timestamp);
	}
}
