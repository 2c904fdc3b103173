/*
 * Wraps a datanode registration as an update body, handing all serialization to the registration
 * itself.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.hdfs.server.protocol.DatanodeRegistration;

public class NNUDnodeReg extends NNUpdateUnit {
	
	public DatanodeRegistration dnodeReg;
	
	@Override
	public void readFields(DataInput in) throws IOException 
	{
		// Each read builds a fresh registration, so any instance held before is replaced, not
		// overwritten.
		dnodeReg = new DatanodeRegistration();
		dnodeReg.readFields(in);
	}

	@Override
	public void write(DataOutput out) throws IOException 
	{
		dnodeReg.write(out);
	}

}
