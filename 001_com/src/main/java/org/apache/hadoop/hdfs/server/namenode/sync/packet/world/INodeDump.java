/*
 * Holds the name, owner, group, permission, modification time and access time of one file status
 * as a Hadoop Writable record. The FileStatus constructor copies those values, and write and
 * readFields stream them in one fixed order: the name as a Text string, then the permission
 * status, then mtime and atime as longs. A reader must therefore consume exactly the fields that
 * write produced, in that order.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet.world;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.permission.PermissionStatus;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;

/**
 * Object that represents the Information of an INode dump file
 * INodes that need to be dumped
 */
public class INodeDump implements Writable {
  final static Log LOG = LogFactory.getLog(INodeDump.class);

  String name;
  PermissionStatus perm;
  long mtime;
  long atime; //access time

  /**
   * Empty constructor for deserialization; every field stays unset until readFields fills it.
   */
  INodeDump() {}

  INodeDump(final FileStatus orig) {
    // Only the last path component is kept, so a status for /a/b/c is recorded under the name c.
    this.name = orig.getPath().getName();
    PermissionStatus p = new PermissionStatus(orig.getOwner(), orig.getGroup(), orig.getPermission());
    this.perm = new PermissionStatus(p.getUserName(), p.getGroupName(), p.getPermission());
    this.mtime = orig.getModificationTime();
    this.atime = orig.getAccessTime();
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    this.name = Text.readString(in);
    PermissionStatus p = PermissionStatus.read(in);
    this.perm = new PermissionStatus(p.getUserName(), p.getGroupName(), p.getPermission());
    this.mtime = in.readLong();
    this.atime = in.readLong();
  }

  @Override
  public void write(DataOutput out) throws IOException {
    Text.writeString(out, this.name);
    this.perm.write(out);
    out.writeLong(this.mtime);
    out.writeLong(this.atime);
  }
}
