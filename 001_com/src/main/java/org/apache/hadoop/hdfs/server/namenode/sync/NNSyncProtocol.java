package org.apache.hadoop.hdfs.server.namenode.sync;

import java.io.IOException;

import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateEncap;
import org.apache.hadoop.ipc.VersionedProtocol;

public interface NNSyncProtocol extends VersionedProtocol {
	/**
	 * Both ends must agree on this version; change it whenever a method signature changes.
	 */
	public static final long versionID = 14L;

	/**
	 * Receive a batch of update records.
	 */
	void recvMassUpdate(NNUpdateEncap [] updateArray) throws IOException;

	/**
	 * Receive one update record for modification on the structure of namespace.
	 * @param  record  See NNUpdateEncap.java to get more information.
	 * @throws IOException
	 */
	void recvOneUpdate(NNUpdateEncap record)throws IOException;
	

	/**
	 * Receive the whole namespace as one content string.
	 */
	void recvWholeWorld(String content) throws IOException;
}
