/*
 * Runs a single-thread scheduled probe that calls exists on the root path, first after one
 * interval and then one interval after each probe ends. A session expiry stops the polling before
 * telling the listener, so expired is reported once. A connection loss reports disconnected and
 * keeps polling. Any other error is ignored until the next probe.
 */
package org.apache.hadoop.zookeeper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooKeeper;

/**
 * Probes a ZooKeeper session every interval ms and tells the listener when the session has
 * expired, for expiries that the client would otherwise only see on its next call.
 */
public class ZkSessionPoller {

    private final ZooKeeper zk;
    private final int interval;
    private final ZKConnectionListener listener;
    private ScheduledExecutorService executor;

    public ZkSessionPoller(ZooKeeper zk, int interval, ZKConnectionListener listener) {
        this.zk = zk;
        this.interval = interval;
        this.listener = listener;
    }

    public synchronized void startPolling() {
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    zk.exists("/", false);
                } catch (KeeperException.SessionExpiredException e) {
                    stopPolling();
                    listener.expired();
                } catch (KeeperException.ConnectionLossException e) {
                    listener.disconnected();
                } catch (Exception e) {
                    // the next probe tries again
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdown lets a running probe finish but cancels later scheduled runs; calling it before
     * startPolling does nothing.
     */
    public synchronized void stopPolling() {
        if (executor != null)
            executor.shutdown();
    }
}
