/*
 * Stand-in for the in-house Hadoop's sync engine NNSyncMaster, which lived in its forked NameNode
 * (not available). It serves NNCProtocol over Hadoop RPC on 127.0.0.1: a slave that registers is
 * injected with the whole namespace (InjectWholeWorker), then batch-synced (BatchSyncWorker); each
 * update logged afterwards goes to the up-to-date slaves (SingleSyncWorker), watched by a
 * SyncMonitorWorker. Slaves move EMPTY (3) -> UNSYNCED (2) -> UPTODATE (0) -> SYNCED (1, while an
 * update is sent) -> UPTODATE.
 */
package org.apache.hadoop.hdfs.server.namenode.sync;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.server.namenode.NameNode;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateEncap;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateInfo;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateUnit;
import org.apache.hadoop.hdfs.server.namenode.sync.work.InjectWholeWorker;
import org.apache.hadoop.hdfs.server.namenode.sync.work.SingleSyncWorker;
import org.apache.hadoop.hdfs.server.namenode.sync.work.SyncMonitorWorker;
import org.apache.hadoop.hdfs.server.protocol.NNCProtocol;
import org.apache.hadoop.hdfs.server.protocol.NamespaceInfo;
import org.apache.hadoop.ipc.RPC;
import org.apache.hadoop.net.NetUtils;

public class NNSyncMaster implements NNCProtocol {

    public static final int EMPTY = 3;

    private static final Log LOG = LogFactory.getLog(NNSyncMaster.class);

    public final NameNode namenode;
    public final Map<String, NNSlaveInfo> emptySlaves = new ConcurrentHashMap<String, NNSlaveInfo>();
    public final Map<String, NNSlaveInfo> unsyncedSlaves = new ConcurrentHashMap<String, NNSlaveInfo>();
    public final Map<String, NNSlaveInfo> syncedSlaves = new ConcurrentHashMap<String, NNSlaveInfo>();
    public final Map<String, NNSlaveInfo> uptodateSlaves = new ConcurrentHashMap<String, NNSlaveInfo>();
    public volatile long latestMergeTime;
    public volatile String latestUpdate = "";

    private final SortedMap<String, NNUpdateEncap> updateQueue = new ConcurrentSkipListMap<String, NNUpdateEncap>();
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    private final AtomicInteger injecting = new AtomicInteger();
    private final Object transitLock = new Object();
    private final Configuration conf;
    private final String syncPath;
    private final RPC.Server server;
    private long sequence;
    private volatile SyncMonitorWorker monitor;
    private Future<Boolean> lastSync;

    public NNSyncMaster(NameNode namenode, Configuration conf, String syncPath) throws IOException {
        this.namenode = namenode;
        this.conf = conf;
        this.syncPath = syncPath;
        server = RPC.getServer(this, "127.0.0.1", 0, conf);
        server.start();
    }

    public InetSocketAddress getAddress() {
        return server.getListenerAddress();
    }

    public long getProtocolVersion(String protocol, long clientVersion) {
        return NNCProtocol.versionID;
    }

    /**
     * A slave comes: it is reached back on its name ("host:port") and injected.
     */
    public NNSlaveInfo register(NNSlaveInfo info) throws IOException {
        info.setSynclient((NNSyncProtocol) RPC.getProxy(NNSyncProtocol.class, NNSyncProtocol.versionID,
                NetUtils.createSocketAddr(info.getName()), conf));
        info.setUpdateStatus(EMPTY);
        emptySlaves.put(info.getName(), info);
        executor.submit(new InjectWholeWorker(this, info, LOG, conf));
        return info;
    }

    public NamespaceInfo versionRequest() throws IOException {
        return namenode.versionRequest();
    }

    /**
     * Logs one namespace change, as the patched FSNamesystem did, and sends it to the up-to-date
     * slaves once the previous one has been sent.
     *
     * @return true when the sync monitor saw every slave done
     */
    public synchronized Future<Boolean> logUpdate(int type, NNUpdateUnit body) throws Exception {
        if (lastSync != null)
            lastSync.get();
        String id = String.format("%019d", ++sequence);
        NNUpdateEncap update = new NNUpdateEncap(new NNUpdateInfo(id, type), body);
        updateQueue.put(id, update);
        latestUpdate = id;
        slaveTransitAll(uptodateSlaves, syncedSlaves, 1);
        monitor = new SyncMonitorWorker(update, this, LOG);
        lastSync = executor.submit(monitor);
        executor.submit(new SingleSyncWorker(update, this, LOG));
        return lastSync;
    }

    public SortedMap<String, NNUpdateEncap> getUpdateQueue() {
        return updateQueue;
    }

    public void slaveTransit(NNSlaveInfo slave, Map<String, NNSlaveInfo> from, Map<String, NNSlaveInfo> to,
            int status) {
        synchronized (transitLock) {
            if (from.remove(slave.getName()) != null) {
                slave.setUpdateStatus(status);
                to.put(slave.getName(), slave);
            }
        }
    }

    /**
     * Moves the slaves that took an update; each is one done for the sync monitor.
     */
    public void slaveTransit(List<NNSlaveInfo> slaves, Map<String, NNSlaveInfo> from, Map<String, NNSlaveInfo> to,
            int status) {
        for (NNSlaveInfo slave : slaves) {
            slaveTransit(slave, from, to, status);
            monitor.decrease();
        }
    }

    public void slaveTransitAll(Map<String, NNSlaveInfo> from, Map<String, NNSlaveInfo> to, int status) {
        synchronized (transitLock) {
            for (NNSlaveInfo slave : from.values())
                slaveTransit(slave, from, to, status);
        }
    }

    /**
     * Drops a slave that failed; one that was being sent an update counts as done for the monitor.
     */
    public void removeSlave(NNSlaveInfo slave) {
        boolean wasSyncing;
        synchronized (transitLock) {
            emptySlaves.remove(slave.getName());
            unsyncedSlaves.remove(slave.getName());
            uptodateSlaves.remove(slave.getName());
            wasSyncing = syncedSlaves.remove(slave.getName()) != null;
        }
        if (slave.getSynclient() != null)
            RPC.stopProxy(slave.getSynclient());
        if (wasSyncing && monitor != null)
            monitor.decrease();
        LOG.info("Slave [" + slave.getName() + "] removed");
    }

    public void startInjecting() {
        injecting.incrementAndGet();
    }

    public void stopInjecting() {
        injecting.decrementAndGet();
    }

    public String getSyncPath() {
        return syncPath;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }

    public void stop() {
        server.stop();
        executor.shutdownNow();
    }
}
