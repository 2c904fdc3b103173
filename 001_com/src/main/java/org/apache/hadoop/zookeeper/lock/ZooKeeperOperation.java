package org.apache.hadoop.zookeeper.lock;

import org.apache.zookeeper.KeeperException;

/**
 * Represents an ZooKeeper operation that can be retried
 */
public interface ZooKeeperOperation {
	
  /**
   * Performs the operation - which may be involved multiple times if the connection
   * to ZooKeeper closes during this operation
   * @return the result of the operation
   * @throws KeeperException
   * @throws InterruptedException
   */
  public abstract boolean execute() throws KeeperException, InterruptedException;	
}
