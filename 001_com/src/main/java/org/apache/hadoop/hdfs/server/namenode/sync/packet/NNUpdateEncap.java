/*
 * Frames one update as a header followed by a type-specific body. On read, the header's update
 * type decides which body class NNUpdateUnit.read builds.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

public class NNUpdateEncap implements Writable {
	
	private NNUpdateInfo head;
	private NNUpdateUnit body;

	public NNUpdateEncap() {
		head = new NNUpdateInfo();
		body = null;
	}
	
	public NNUpdateEncap(NNUpdateInfo head, NNUpdateUnit body) {
		this.head = head;
		this.body = body;
	}
	
	@Override
	public void readFields(DataInput in) throws IOException 
	{
		// Fills the existing head in place, so head must be non-null, and it must be read first
		// because its type selects the body.
		head.readFields(in);
		body = NNUpdateUnit.read(in, head.getUpdateType());
	}

	@Override
	public void write(DataOutput out) throws IOException 
	{
		head.write(out);
		// A null body writes nothing after the header, matching a read that builds no body.
		if( body != null ) {
		  body.write(out);
		}
	}
	
	public NNUpdateInfo getHead(){
		return head;
	}
	
	public NNUpdateUnit getBody(){
		return body;
	}
	
	public void setHead(NNUpdateInfo head) {
		this.head = head;
	}
	
	public void setBody(NNUpdateUnit body) {
		this.body = body;
	}
}
