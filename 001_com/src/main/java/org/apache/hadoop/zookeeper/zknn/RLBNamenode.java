/*
 * Extends the master tracking of ZKNamenode with a set of slave namenodes, listed as children of
 * the znode "<dfs.nnc.zknode>/namenodes", and keeps one RPC proxy and socket address per slave.
 * init first resolves the master and then reads the child list synchronously. After that,
 * ListWatcher keeps the list current by re-reading the children on each change notification and on
 * session expiry. altAddress and altNameNode pick slaves in round-robin order and fall back to the
 * master when no slave is known. The slave list and both maps are changed under the RLBNamenode
 * monitor, which setSalves, selectServer, asyncFilterMaster and the error path of ListWatcher all
 * take.
 */
package org.apache.hadoop.zookeeper.zknn;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.retry.RetryPolicy;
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

/**
 *
 * Implementation of DualWayNameNode.
 *
 */
public class RLBNamenode extends ZKNamenode implements DualWayNameNode {

    private static final Log LOG = LogFactory.getLog(RLBNamenode.class);
    /**
     * Slave names in round-robin order, without the master; setSalves replaces this object with
     * the list it receives from ZooKeeper.
     */
    private List<String> nnServers = new LinkedList<String>();
    /**
     * Maps a slave name to its RPC proxy; an entry exists only for names whose proxy was created,
     * and that proxy is stopped when the name leaves the list.
     */
    private Map<String, VersionedProtocol> nnlist = new HashMap<String, VersionedProtocol>();
    /**
     * Maps a slave name to its socket address; it is filled alongside nnlist and read by
     * altAddress.
     */
    private Map<String, InetSocketAddress> addlist = new HashMap<String, InetSocketAddress>();
    private ListWatcher listWatcher = new ListWatcher();
    /**
     * Set by setSalves once a non-empty list has been applied, and cleared on a failed callback or
     * session expiry, so the next alt call starts an asynchronous re-fetch. It is volatile because
     * callbacks run on the ZooKeeper client's event thread.
     */
    private volatile boolean listAvailable = false;
    private String slavesZKPath = null;
    /**
     * Round-robin position shared by every caller of selectServer; it is reset to zero on reaching
     * Integer.MAX_VALUE.
     */
    private AtomicInteger count = new AtomicInteger(0);
    private static final String ZK_SLAVES = "namenodes";

    public RLBNamenode(Class<?> proto, long version, Configuration cf)
            throws IOException {
        super(proto, version, cf);
        listWatcher = new ListWatcher();
        // The child path is the configured dfs.nnc.zknode value followed by /namenodes; the other
        // constructor builds the same string with a literal slash.
        slavesZKPath = new StringBuilder().append(conf.get("dfs.nnc.zknode"))
                .append(SEP).append(ZK_SLAVES).toString();
    }


    public RLBNamenode(Class<?> proto, long version,
                       Configuration cf, UnixUserGroupInformation ugi,
                       Map<String, RetryPolicy> methodNameToPolicyMap
    ) throws IOException {
        super(proto, version, cf, ugi, methodNameToPolicyMap);
        listWatcher = new ListWatcher();
        slavesZKPath = conf.get("dfs.nnc.zknode") + "/" + ZK_SLAVES;
    }

    @Override
    public void init() throws IOException {
        // The master must be known before the slave list is applied, because setSalves skips the
        // master name and removes it.
        super.init();
        try {
            // A KeeperException other than connection loss is only logged inside
            // syncFetchNameNodeList, so init can return with an empty slave list; the alt methods
            // then fall back to the master.
            syncFetchNameNodeList();
        } catch (Exception e) {
            throw new IOException("Async fetch [SLAVES] namenode error!", e);
        }
    }

    @Override
    public void stop() {
        // Stops the master proxy and closes the ZooKeeper session, then stops every slave proxy.
        super.stop();
        if (nnlist != null) {
            for (VersionedProtocol rp : nnlist.values()) {
                RPC.stopProxy(rp);
            }
        }
    }

    @Override
    public InetSocketAddress altAddress() throws IOException {
        // While the list is unavailable this blocks for at most retry waits of retryInterval ms
        // each, then goes on with whatever the maps hold.
        if (!listAvailable) {
            asyncFetchNameNodeList(retryInterval, retry);
        }
        // With no slave addresses the master address is returned, which is itself null if the
        // master was never set.
        if (addlist == null || addlist.size() == 0) {
            return nnProxyAddress;
        }
        // Removes the current master from the slave structures, since master can change after the
        // list was applied.
        asyncFilterMaster();
        // selectServer returns null when nnServers is empty, and the master address is used then.
        String server = selectServer();
        return server == null ? nnProxyAddress : addlist.get(server);
    }

    @Override
    public VersionedProtocol altNameNode() throws IOException {
        if (!listAvailable) {
            asyncFetchNameNodeList(retryInterval, retry);
        }
        // Unlike altAddress this checks nnlist, which the ListWatcher error path clears while
        // addlist keeps its entries.
        if (nnlist == null || nnlist.size() == 0) {
            return nnProxy;
        }
        asyncFilterMaster();
        String server = selectServer();
        // Both alt methods share one round-robin counter, so calls to either advance the same
        // position.
        return server == null ? nnProxy : nnlist.get(server);
    }

    /**
     * Starts an asynchronous child read with listWatcher as both watcher and callback, then waits
     * on listWatcher's monitor up to retry times for timeout ms each; with the defaults that is 20
     * waits of 1000 ms. It returns without error if the list is still unavailable.
     */
    protected void asyncFetchNameNodeList(int timeout, int retry) {
        if (!listAvailable) {
            // Loop counter for the waits, separate from the round-robin field count.
            int count = 0;
            // The callback runs setSalves on another thread; setSalves calls notifyAll on
            // listWatcher, which ends the waits below once the list is set.
            zk.getChildren(slavesZKPath, listWatcher, listWatcher, null);
            synchronized (listWatcher) {
                while (!listAvailable && count < retry) {
                    try {
                        // An interrupt is swallowed and counts as one finished wait; the thread's
                        // interrupt flag is not set again here.
                        listWatcher.wait(timeout);
                    } catch (InterruptedException e) {/*IGNORE*/

                    }
                    LOG.info("Retry fetch salves:" + (++count));
                }
            }
        }
    }

    /**
     * Ensure the master namenode not in salves because we are async
     */
    private void asyncFilterMaster() {
        // Takes the same lock as setSalves and selectServer.
        synchronized (this) {
            // Names are compared with equals, so the master string must be spelled exactly like
            // the child name to be found.
            if (nnServers.contains(master)) {
                LOG.info("Remove master from list,because of async callback");
                nnServers.remove(master);
                VersionedProtocol protocol = nnlist.remove(master);
                addlist.remove(master);
                // The proxy may be absent if creating it failed or if a failed callback cleared
                // nnlist.
                if (protocol != null) {
                    RPC.stopProxy(protocol);
                }
            }
        }
    }

    /**
     * Blocking read of the child list that also registers listWatcher for change notifications; it
     * retries only on connection loss, until a deadline.
     */
    private void syncFetchNameNodeList() throws Exception {
        LOG.info("Start to sync fetch [SLAVES] namenode!!");
        try {
            // Retry the fetch until the wait time runs out
            long wait = retryInterval * retry;
            // The deadline is retryInterval times retry ms, raised to at least
            // zk.recoverable.waittime (default 10000); with the defaults, 1000 × 20 gives 20000
            // ms.
            long minWait = conf.getInt("zk.recoverable.waittime", 10000);
            if (wait < minWait) {
                wait = minWait;
            }
            long finished = System.currentTimeMillis() + wait;
            List<String> childrenList = null;
            do {
                try {
                    // This synchronous form uses listWatcher only as the watch; the result is
                    // applied directly below rather than through processResult.
                    childrenList = zk.getChildren(slavesZKPath, listWatcher, null);
                    break;
                } catch (KeeperException.ConnectionLossException e) {
                    // True while the deadline is still ahead, so this warning is logged on each
                    // retry until it passes.
                    if (isFinishedRetryingRecoverable(finished)) {
                        LOG.warn("Retrying zk getting slaves for another " +
                                (finished - System.currentTimeMillis()) + "ms; " +
                                "set 'zk.recoverable.waittime' to change wait time); " +
                                e.getMessage());
                    }
                } catch (InterruptedException ie) {
                    // Sets the thread's interrupt flag again; the loop keeps retrying while time
                    // remains.
                    interruptedException(ie);
                }
            } while (isFinishedRetryingRecoverable(finished));
            // Reached when no attempt succeeded before the deadline; init then returns normally
            // with no slaves.
            if (childrenList == null) {
                LOG.fatal("Received Slaves Namende is null!!!");
                return;
            }
            setSalves(childrenList);
        } catch (KeeperException e) {
            LOG.error("Unexpected KeeperException get slaves node.", e);
        }
    }

    /**
     * Reconciles the current slaves with a new child list. For example, with current [a,b] and
     * children [b,c], b is taken out of the old list because it is still present, and c gets a new
     * proxy and address. The leftover a then has its proxy stopped and both map entries removed,
     * and nnServers becomes [b,c]. A null or empty list is ignored, which leaves the old slaves
     * and listAvailable as they were.
     */
    private void setSalves(List<String> children) {
        if (children != null && children.size() > 0) {
            String namenodeString = printList(children);
            LOG.info("Receive Remote Salve Namenodes are [" + namenodeString + "]");
            String keepingString = printList(nnServers);
            LOG.info("Local Slaves Namenodes are [" + keepingString + "]");
            LOG.info("Local Master Namenodes is  [" + master + "]");
            synchronized (this) {
                // Iterate over a copy, unreachable namenodes are removed from children
                for (String n : new ArrayList<String>(children)) {
                    // Names still present are taken out of the old list, so what remains there
                    // afterwards are the names that disappeared.
                    if (nnServers.contains(n)) {
                        nnServers.remove(n);
                        LOG.info("Remove [" + n + "] from Local Slaves Namenodes");
                    } else {
                        // The master gets no slave proxy; it is also removed from the new list
                        // further down.
                        if (!n.equals(master)) {
                            InetSocketAddress a = NetUtils.createSocketAddr(n);
                            try {
                                // Without ugi, newRPCProxy waits for the server to answer, and
                                // that wait happens while the RLBNamenode monitor is held, so
                                // selectServer blocks meanwhile.
                                VersionedProtocol rp = newRPCProxy(a);
                                nnlist.put(n, rp);
                                addlist.put(n, a);
                                LOG.info("Create new namenode proxy [" + n + "]");
                            } catch (IOException e) {
                                LOG.warn("Cannot establish the namenode proxy " + n);
                                // The unreachable name is dropped from the incoming list, so it
                                // stays out of nnServers; if it is still a child on the next
                                // notification, it is treated as new and tried again.
                                children.remove(n);
                            }
                        }
                    }
                }
                // Whatever is left in the old list has vanished from ZooKeeper, so its proxy is
                // stopped and its map entries removed.
                for (String add : nnServers) {
                    LOG.info("Remove [" + add + "] from Local Slaves Namenodes");
                    VersionedProtocol protocol = nnlist.remove(add);
                    addlist.remove(add);
                    if (protocol != null) {
                        RPC.stopProxy(protocol);
                    }
                }
                nnServers.clear();
                // The incoming list object itself becomes the slave list, and remove is called on
                // it here and in asyncFilterMaster, so it must be mutable.
                nnServers = children;
                nnServers.remove(master);
                keepingString = printList(nnServers);
                LOG.info("Local Slave Namenodes are [" + keepingString + "]");
                // The flag is set before notifying, so waiters that wake see it and leave their
                // loop.
                listAvailable = true;
                // Wakes waiters that hold the listWatcher monitor.
                synchronized (listWatcher) {
                    listWatcher.notifyAll();
                }

            }
        }
    }

    /**
     * Round-robin choice: with three slaves and count at 7, the index is 7 % 3 = 1 and count
     * becomes 8. Returns null when the list is empty.
     */
    protected String selectServer() {
        // Roll over before the counter overflows
        if (count.get() == Integer.MAX_VALUE) {
            count.set(0);
        }
        synchronized (this) {
            if (nnServers.size() == 0) {
                return null;
            }
            // The modulo and get happen inside the lock, so the list size cannot change between
            // them.
            int index = count.getAndIncrement() % nnServers.size();
            String tempString = nnServers.get(index);
            return tempString;
        }
    }

    /**
     * Serves both as the result callback of asynchronous getChildren and as the child watch those
     * calls register; ZooKeeper watches fire once, so process issues the read again to keep
     * watching.
     */
    protected class ListWatcher implements AsyncCallback.ChildrenCallback,
            Watcher {

        @Override
        public void processResult(int rc, String path, Object ctx,
                                  List<String> children) {
            LOG.info("Slaves Watcher invoked with rc[" + rc + "]");
            // rc 0 is ZooKeeper's OK result code.
            if (rc == 0) {
                setSalves(children);
            } else {
                LOG.warn("The Slave callback result rc=" + rc + ", maybe the ZK Session timeout and ZK doesn't rebuild!");
                // Clearing the flag makes the next altAddress or altNameNode call start a new
                // fetch.
                listAvailable = false;
                // Locks the RLBNamenode, as setSalves and selectServer do; addlist is kept.
                synchronized (RLBNamenode.this) {
                    nnServers.clear();
                    nnlist.clear();
                }
            }
        }

        @Override
        public void process(WatchedEvent event) {
            if (event.getType() == Event.EventType.NodeChildrenChanged) {
                LOG.info("RLB ZK path [" + event.getPath() + "]'s children has been changed, maybe some namenode delete or add");
                // Re-reads asynchronously and registers this watcher again; the new list arrives
                // through processResult and setSalves.
                zk.getChildren(slavesZKPath, this, this, null);
            } else if (event.getType() == Event.EventType.None
                    && event.getState() == Event.KeeperState.Expired) {
                listAvailable = false;
                // The session is rebuilt only when the client reports CLOSED; the new client
                // replaces the zk and zkManager fields shared with ZKNamenode, so master reads use
                // it as well.
                if (zk.getState() == ZooKeeper.States.CLOSED) {
                    LOG.info("RLB ZK session timeout, rebuild Master Zookeeper client.");
                    zkManager.closeSession();
                    zkManager = new ZkSessionManager(conf.get("dfs.nnc.zkserver"), conf.getInt("zk.session.timeout", 5000));
                    zk = zkManager.getZooKeeper();
                }
                zk.getChildren(slavesZKPath, this, this, null);
                listAvailable = true;
            }
        }
    }

}
