/*
 * Adds a slave's newest update ID and its status to the inherited slave identity. It also holds an
 * RPC client handle. write sends the parent's fields, then the status, then the ID, and readFields
 * reads them back in that same order.
 */
package org.apache.hadoop.hdfs.server.namenode.sync;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;

/**
 * Record the stats for one slave.
 * 
 */
public class NNSlaveInfo extends NNSlaveID {
	/**
	 * The status of slave; -1 means uninitialized.
	 */
	public int updateStatus;

	/**
	 * The newest updateID on slave side.
	 */
	public String updateID;

	/**
	 * The client handle is not written or read in serialization, so a deserialized instance has
	 * none until setSynclient is called.
	 */
	private NNSyncProtocol synclient;

	public NNSlaveInfo() {
		// The ID starts as an empty string rather than null, so the assert in write passes.
		this.updateID = new String("");
		this.updateStatus = -1;
	}

	public NNSlaveInfo(String name, String updateID) {
		// The parent's other two fields are set to an empty string and -1.
		super(name, "", -1);
		this.updateID = updateID;
		this.updateStatus = -1;
	}

	public String getUpdateID() {
		return this.updateID;
	}

	public int getUpdateStatus() {
		return this.updateStatus;
	}

	public void setUpdateID(String updateID) {
		this.updateID = updateID;
	}

	public void setUpdateStatus(int status) {
		this.updateStatus = status;
	}

	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		this.updateStatus = in.readInt();
		this.updateID = Text.readString(in);
	}

	public void write(DataOutput out) throws IOException {
		super.write(out);
		out.writeInt(this.updateStatus);
		assert this.updateID != null : "null string!";
		Text.writeString(out, this.updateID);
	}

	public String toString() {
		// Built only from the inherited name and nnSlaveID. The status and update ID are left out.
		return this.name + " || " + this.nnSlaveID;
	}

	public NNSyncProtocol getSynclient() {
		return synclient;
	}

	public void setSynclient(NNSyncProtocol synclient) {
		this.synclient = synclient;
	}
	
}
