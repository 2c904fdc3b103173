package org.apache.hadoop.zookeeper.zknn;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.hadoop.ipc.VersionedProtocol;
import org.apache.hadoop.zookeeper.ZkSessionManager;

/**
 * Gives callers the current namenode address and RPC proxy, found through a ZooKeeper session that
 * init() must set up first.
 */
public interface AlwaysOnNameNode {

    /**
     * @return return the namenode address.
     */
    public InetSocketAddress address() throws IOException;

    /**
     * @return return the namenode rpc entry.
     */
    public VersionedProtocol namenode() throws IOException;

    /**
     * Get the ZooKeeper session.
     *
     * @return zk
     */
    public ZkSessionManager getZKManager();

    /**
     * init the manager.
     */
    public void init() throws IOException;

    /**
     * stop the manager.
     */
    public void stop();
}
