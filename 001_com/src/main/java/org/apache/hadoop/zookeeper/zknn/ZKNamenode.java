/*
 * Keeps an RPC proxy to the master namenode, whose address is stored as the data of the znode
 * "<dfs.nnc.zknode>/master". init does a blocking read with retries until a deadline.
 * MasterCallback acts as both data watch and async callback: it re-reads the node whenever it is
 * created or changed, and it rebuilds the ZooKeeper session after expiry. address and namenode
 * start an asynchronous read with a bounded wait whenever masterAvailable is false, then return
 * the current fields. setMaster swaps the proxy under this object's monitor, and newRPCProxy
 * builds proxies for both the master and the subclass's slaves.
 */
package org.apache.hadoop.zookeeper.zknn;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.retry.RetryPolicy;
import org.apache.hadoop.io.retry.RetryProxy;
import org.apache.hadoop.ipc.RPC;
import org.apache.hadoop.ipc.VersionedProtocol;
import org.apache.hadoop.net.NetUtils;
import org.apache.hadoop.security.UnixUserGroupInformation;
import org.apache.hadoop.zookeeper.ZkSessionManager;
import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

/**
 * Implementation of AlwaysOnNameNode.
 *
 */
public class ZKNamenode implements AlwaysOnNameNode {

    private static final Log LOG = LogFactory.getLog(ZKNamenode.class);
    /**
     * Master socket address; it stays null until setMaster first builds a proxy.
     */
    protected InetSocketAddress nnProxyAddress;
    protected VersionedProtocol nnProxy;
    /**
     * This field and zk are reassigned by the watchers when an expired session is rebuilt.
     */
    protected ZkSessionManager zkManager;
    protected ZooKeeper zk;
    final static String SEP = "/";
    private Class<?> protocol;
    protected Configuration conf;
    protected long protocolVersion;
    protected UnixUserGroupInformation ugi = null;
    protected Map<String, RetryPolicy> methodNameToPolicyMap;
    protected String masterZKPath;
    /**
     * Master name as last read from ZooKeeper; it is compared with new data to detect an unchanged
     * master.
     */
    protected String master;
    private final MasterCallback masterWatcher;
    /**
     * True once a master proxy is in place; cleared on a failed read or on session expiry, which
     * makes address and namenode start a fetch.
     */
    protected AtomicBoolean masterAvailable = new AtomicBoolean(false);
    protected static final int DEFAULT_RETRY = 20;
    protected static final int DEFAULT_RETRY_INTERVAL = 1000;
    private final static String ZK_MASTER = "master";
    /**
     * Taken from zk.connect.retry.count and zk.connect.retry.interval; together they bound the
     * asynchronous waits and size the synchronous deadline.
     */
    protected int retry = 0;
    protected int retryInterval = 0;

    public ZKNamenode(Class<?> proto, long version, Configuration cf)
            throws IOException {
        this(proto, version, cf, null, null);
    }


    public ZKNamenode(Class<?> proto, long version, Configuration cf,
                      UnixUserGroupInformation ugi,
                      Map<String, RetryPolicy> methodNameToPolicyMap
    ) throws IOException {
        this.protocol = proto;
        this.protocolVersion = version;
        // A null configuration is replaced with a new default Configuration.
        this.conf = cf == null ? new Configuration() : cf;
        this.retry = conf.getInt("zk.connect.retry.count", DEFAULT_RETRY);
        this.retryInterval = conf.getInt("zk.connect.retry.interval",
                DEFAULT_RETRY_INTERVAL);
        this.ugi = ugi;
        this.methodNameToPolicyMap = methodNameToPolicyMap;
        // The ZooKeeper session is created in the constructor, from dfs.nnc.zkserver, with a
        // session timeout that defaults to 5000 ms; stop closes it.
        this.zkManager = new ZkSessionManager(conf.get("dfs.nnc.zkserver"),
                conf.getInt("zk.session.timeout", 5000));
        this.zk = zkManager.getZooKeeper();
        masterZKPath = new StringBuilder().append(conf.get("dfs.nnc.zknode"))
                .append(SEP).append(ZK_MASTER).toString();
        masterWatcher = new MasterCallback();
    }


    /**
     * Issues an asynchronous getData with masterWatcher as both watch and callback, then waits on
     * masterWatcher's monitor up to retry times for timeout ms each. An interrupt is swallowed and
     * counted as a wait, and the method returns even if the master is still unknown.
     */
    private void asyncFetchMasterName(int timeout, int retry) {
        if (!masterAvailable.get()) {
            int count = 0;
            zk.getData(masterZKPath, masterWatcher, masterWatcher, null);
            synchronized (masterWatcher) {
                while (!masterAvailable.get() && count < retry) {
                    try {
                        masterWatcher.wait(timeout);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                    LOG.info("Retry fetch master name:" + (++count));
                }
            }
        }
    }

    /**
     * Joins elements with commas and no spaces: [a, b, c] gives "a,b,c".
     */
    protected String printList(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * Logs the interrupt and keeps the thread's interrupt flag set for callers further up.
     */
    protected void interruptedException(InterruptedException ie) {
        LOG.debug("Received InterruptedException, doing nothing here", ie);
        // Restore the fact that we received the interrupt
        Thread.currentThread().interrupt();
    }

    /**
     * Returns true while the current time is before finished, that is while retrying may go on.
     */
    protected boolean isFinishedRetryingRecoverable(long finished) {
        return System.currentTimeMillis() < finished;
    }

    /**
     * Blocking read of the master data that also registers masterWatcher. It retries only on
     * connection loss, until a deadline of retryInterval × retry ms that is at least
     * zk.recoverable.waittime (default 10000); with the defaults, 1000 × 20 gives 20000 ms.
     */
    private void syncFetchMasterName() {
        LOG.info("Start to sync fetch [MASTER] namenode!!");
        try {
            // Retry the fetch until the wait time runs out
            long wait = retryInterval * retry;
            long minWait = conf.getInt("zk.recoverable.waittime", 10000);
            if (wait < minWait) {
                wait = minWait;
            }
            long finished = System.currentTimeMillis() + wait;
            byte[] data = null;
            do {
                try {
                    // The synchronous form uses masterWatcher only as the watch; the data goes
                    // straight to setMaster.
                    data = zk.getData(masterZKPath, masterWatcher, null);
                    break;
                } catch (KeeperException.ConnectionLossException e) {
                    if (isFinishedRetryingRecoverable(finished)) {
                        LOG.warn("Retrying zk getting for another " +
                                (finished - System.currentTimeMillis()) + "ms; " +
                                "set 'zk.recoverable.waittime' to change " +
                                "wait time); " +
                                e.getMessage());
                    }
                } catch (InterruptedException ie) {
                    // The interrupt flag is set again and the loop continues while time remains.
                    interruptedException(ie);
                }
            } while (isFinishedRetryingRecoverable(finished));
            // No read succeeded before the deadline; this is only logged, so init returns normally
            // with no master.
            if (data == null) {
                LOG.fatal("Received Master Namende is null!!!");
                return;
            }
            setMaster(data);
        } catch (KeeperException e) {
            // Other KeeperExceptions, such as a missing master node, are logged and not retried;
            // init still returns normally.
            LOG.error("Unexpected KeeperException get master node.", e);
        }
    }

    /**
     * Waits first if the master is marked unavailable, then returns the current address, which is
     * null if no master was ever set.
     */
    public InetSocketAddress address() throws IOException {
        if (!masterAvailable.get()) {
            asyncFetchMasterName(retryInterval, retry);
        }
        return nnProxyAddress;
    }

    @Override
    public ZkSessionManager getZKManager() {
        return zkManager;
    }


    public void init() throws IOException {
        try {
            syncFetchMasterName();
        } catch (Exception e) {
            throw new IOException("Async fetch [MASTER] namenode error!", e);
        }
    }


    /**
     * Same waiting rule as address, but returns the master proxy.
     */
    public VersionedProtocol namenode() throws IOException {
        if (!masterAvailable.get()) {
            asyncFetchMasterName(retryInterval, retry);
        }
        return nnProxy;
    }


    public void stop() {
        if (nnProxy != null) {
            RPC.stopProxy(nnProxy);
        }
        zkManager.closeSession();
    }

    /**
     * Applies master data under this object's monitor, which RLBNamenode's slave methods also use.
     * Identical data only marks the master available again and returns early. New data stops the
     * old proxy, then builds the address and a new proxy. Empty data changes nothing.
     */
    private void setMaster(byte[] data) {
        synchronized (this) {
            String masterServer = null;
            try {
                // The bytes are decoded with the platform default charset.
                masterServer = new String(data);
                if (masterServer != null && masterServer.length() > 0) {
                    LOG.info("Received Master NN are [" + masterServer + "]");
                    LOG.info("Local Master NN are [" + master + "]");
                    if (master != null
                            && master.equals(masterServer)) {
                        // Namenode not changed;
                        this.masterAvailable.set(true);
                        return;
                    } else {
                        // A master name is set only after its proxy was built, so a non-null
                        // master means there is a proxy to stop before the replacement.
                        if (master != null) {
                            LOG.info("Stop obsolete Master NN [" + master
                                    + "]");
                            // First stop the old one if exists
                            RPC.stopProxy(nnProxy);
                        }
                    }
                    nnProxyAddress = NetUtils
                            .createSocketAddr(masterServer);
                    // If this throws, master keeps the old name, so a later read of the same data
                    // counts as a change and is tried again.
                    nnProxy = newRPCProxy(this.nnProxyAddress);
                    this.master = masterServer;
                    LOG.info("Create Master NN [" + masterServer + "]");
                    masterAvailable.set(true);
                }
            } catch (Exception e1) {
                LOG.error("Handle setting Master NN to [" + masterServer
                        + "] error!!", e1);
                masterAvailable.set(false);
            }
            notifyAll();
        }
    }

    /**
     * Without ugi, RPC.waitForProxy is used, which retries until the server answers; with ugi,
     * RPC.getProxy connects using the configured socket factory for the protocol. When a
     * method-name policy map was given, the proxy is wrapped by RetryProxy so that the listed
     * methods retry by their policies.
     */
    protected VersionedProtocol newRPCProxy(InetSocketAddress addr)
            throws IOException {
        VersionedProtocol rpcProxy = null;
        if (ugi == null) {
            rpcProxy = RPC.waitForProxy(protocol,
                    protocolVersion,
                    addr,
                    conf);
        } else {
            rpcProxy = RPC.getProxy(protocol,
                    protocolVersion,
                    addr, ugi, conf,
                    NetUtils.getSocketFactory(conf, protocol));
        }
        if (methodNameToPolicyMap == null) {
            return rpcProxy;
        }
        return (VersionedProtocol) RetryProxy.create(protocol, rpcProxy,
                methodNameToPolicyMap);
    }

    /**
     * Watcher for master data
     */

    private class MasterCallback implements AsyncCallback.DataCallback, Watcher {


        /**
         * rc 0 is ZooKeeper's OK code, and the data must also be non-null before it is applied.
         */
        public void processResult(int rc, String path, Object ctx, byte[] data,
                                  Stat stat) {
            if (rc == 0 && data != null) {
                setMaster(data);
            } else {
                LOG.warn("The Master callback result rc=" + rc + ", maybe the ZK Session timeout and ZK doesn't rebuild!");
                // Clearing the flag makes the next address or namenode call start a fresh fetch.
                masterAvailable.set(false);
            }
        }


        /**
         * Creation or a data change of the master node triggers an asynchronous re-read, which
         * also sets the one-shot watch again. A disconnect is only logged, because the client
         * reconnects within the session timeout. Expiry rebuilds the session when the client is
         * CLOSED and then re-reads.
         */
        public void process(WatchedEvent event) {
            if (event.getType() == Event.EventType.None
                    && event.getState() == Event.KeeperState.SyncConnected) {
                LOG.info("ZK connect, do nothing here..");
            } else if (event.getType() == Event.EventType.NodeDataChanged
                    || event.getType() == Event.EventType.NodeCreated) {
                LOG.info("ZK path [" + event.getPath() + "] has been changed,maybe initialization or failover");
                zk.getData(masterZKPath, this, this, null);
            } else if (event.getState() == Event.KeeperState.Disconnected) {
                LOG.info("ZK connection disconnet, ZK Client will reconnect and session lifecycle is " + conf.getInt("zk.session.timeout", 5000) + " ms");
            } else if (event.getType() == Event.EventType.None
                    && event.getState() == Event.KeeperState.Expired) {
                masterAvailable.set(false);
                if (zk.getState() == ZooKeeper.States.CLOSED) {
                    LOG.info("ZK session timeout, rebuild Master ZK client.");
                    zkManager.closeSession();
                    zkManager = new ZkSessionManager(conf.get("dfs.nnc.zkserver"), conf.getInt("zk.session.timeout", 5000));
                    zk = zkManager.getZooKeeper();
                }
                zk.getData(masterZKPath, masterWatcher, masterWatcher, null);
                // The flag is set right after the read is issued, before its result arrives
                // through processResult.
                masterAvailable.set(true);
            }
        }
    }

}
