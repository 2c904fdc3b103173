/*
 * Base type for update bodies. Its static factory maps an integer update type to a concrete body
 * class and deserializes that body from the stream. NNUpdateEncap calls it with the type taken
 * from the header, so each new body type needs a case here that matches the code senders put in
 * that header.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet;

import java.io.DataInput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

public abstract class NNUpdateUnit implements Writable {

	/**
	 * Creates the body matching the given update type and reads it from the input.
	 * Returns null for unknown types.
	 */
	public static NNUpdateUnit read(DataInput in, int updateType) throws IOException
	{
		// When no case matches, nothing is read from in, so any body bytes a sender wrote for that
		// type are left unconsumed in the stream.
		NNUpdateUnit body = null;
		
		switch( updateType)
		{
		case 5:
			body = new NNUCloseNewFile();
			body.readFields(in);
			break;
			
		case 3:
			body = new NNUINodeInfo();
			body.readFields(in);
			break;
		
		case 7:
			body = new NNUMkdirs();
			body.readFields(in);
			break;
		
		case 6:
			body = new NNUMvRm();
			body.readFields(in);
			break;
			
		case 4:
			body = new NNUStartFile();
			body.readFields(in);
			break;
			
		case 16:
			body = new NNUpdateLease();
			body.readFields(in);
			break;
			
		case 33:
			body = new NNUDnodeReg();
			body.readFields(in);
			break;
		
		case 34:
			body = new NNUDnodeHB();
			body.readFields(in);
			break;
			
		case 1:
			body = new NNUpdateBlk();
			body.readFields(in);
			break;
			
		case 35:
			body = new NNUBlockRep();
			body.readFields(in);
			break;
			
		case 36:
			body = new NNUBlockRecv();
			body.readFields(in);
			break;
			
		case 37:
			body = new NNUDnodeRm();
			body.readFields(in);
			break;
			
		case 38:
			body = new NNUDnodeHBBatch();
			body.readFields(in);
			break;
		
		default:
			break;
		}
		
		return body;
	}
}
