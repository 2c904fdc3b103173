package org.apache.hadoop.zookeeper;

/**
 * Callbacks for session state changes; ZkSessionManager calls them on its executor thread, not the
 * ZooKeeper event thread.
 */
public interface ZKConnectionListener {

    /**
     * Callback for when a Zookeeper "Sync Connected" event has been received.
     */
    void syncConnected();

    /**
     * Callback for when a Zookeeper "Expired" event has been received.
     * <p/>
     * This also includes implicit Expirations(i.e. where the ZookEper instance is unavailable because the
     * Client and Server can't communicate)
     */
    void expired();

    /**
     * Callback for when a Zookeeper "Disconnected" event has been received.
     */
    void disconnected();
}
