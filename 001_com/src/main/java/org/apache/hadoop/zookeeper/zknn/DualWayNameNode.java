package org.apache.hadoop.zookeeper.zknn;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.hadoop.ipc.VersionedProtocol;

/**
 * The interface for Random Loading Balance client call.
 *
 */
public interface DualWayNameNode extends AlwaysOnNameNode {

    /**
     * Returns alternative namenode address
     */
    public InetSocketAddress altAddress() throws IOException;

    /**
     * Returns alternative namenode proxy
     */
    public VersionedProtocol altNameNode() throws IOException;

}
