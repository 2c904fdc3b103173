package org.apache.hadoop.hdfs.server.protocol;

import java.io.IOException;

import org.apache.hadoop.hdfs.server.namenode.sync.NNSlaveInfo;
import org.apache.hadoop.ipc.VersionedProtocol;

/**
 * RPC protocol a namenode uses to register with the sync master and to get the namespace version.
 */
public interface NNCProtocol extends VersionedProtocol {

  /**
   * Both sides must agree on this version number for RPC calls to be accepted.
   */
  public static final long versionID = 1L;

  /**
   * Register NN this will be invoked when it is booting up, to push its info to
   * namenode sync master
   * @return a slave info to indicate the slave status
   */
  public NNSlaveInfo register(NNSlaveInfo info) throws IOException;

  /**
   * This will be invoked by namenode check point, this will get the current
   * namenode layout version, and active control checkpoint
   * @return the namespace info indicate the version of current namenode
   * @throws IOException
   */
  public NamespaceInfo versionRequest() throws IOException;

}
