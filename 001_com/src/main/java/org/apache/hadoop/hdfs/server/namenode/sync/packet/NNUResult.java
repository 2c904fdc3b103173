/*
 * Acknowledgement record pairing an update ID string with an integer ack code, serialized as the
 * string and then the int, with plain getters and setters.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;

public class NNUResult implements Writable {

	private String updateID;
	private int ack;


	@Override
	public void readFields(DataInput in) throws IOException {
		updateID = Text.readString(in);
		// Must mirror write: the ID comes first, then the 4-byte int.
		ack = in.readInt();
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, updateID);
		out.writeInt(ack);
	}
	
	public String getUpdateID() {
		return updateID;
	}
	
	public void setUpdateID(String upid) {
		updateID = upid;
	}
	
	public int getAck(){
		return ack;
	}
	
	public void setAck(int value) {
		ack = value;
	}
}
