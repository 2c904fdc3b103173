/*
 * Waits until the slaves that were synced when the worker was built have each finished receiving
 * one update, then moves all synced slaves to up-to-date at once. Each finished slave is reported
 * through decrease. call logs the slaves, blocks on the latch and then runs slaveTransitAll. If an
 * exception occurs, call logs it and returns false.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.work;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSlaveInfo;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncMaster;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateEncap;

public class SyncMonitorWorker implements Callable<Boolean> {
    NNUpdateEncap update;
    /**
     * Static, so each constructor call replaces the log shared by all instances.
     */
    private static Log log ;
    private NNSyncMaster master;
    private CountDownLatch latch;

    public SyncMonitorWorker(NNUpdateEncap u, NNSyncMaster master, Log logs) {
        this.update = u;
        this.master = master;
        this.log = logs ;
        // The latch counts the synced slaves when the update is made, so exactly that many
        // decrease calls are needed to release the wait; it exists before any slave finishes.
        latch = new CountDownLatch(master.syncedSlaves.size());
    }

    /**
     * Called once per finished slave sync.
     */
    public void decrease() {
        log.info("One SingleSyncWorker is done!");
        latch.countDown();
    }

    public NNSyncMaster getMaster() {
        return master;
    }

    public Boolean call() throws Exception {
        try {
            Map<String, NNSlaveInfo> syncedSlaves = master.syncedSlaves;
            Map<String, NNSlaveInfo> uptodateSlaves = master.uptodateSlaves;
            log.info("Begin to sync slaves size:" + syncedSlaves.size());

            for (NNSlaveInfo slave : syncedSlaves.values()) {
                log.info("SyncMonitorWorker sync to slave: " + slave.toString());
            }

            try {
                // An interrupt ends the wait early and is swallowed, so the transit still runs
                // even when some decrease calls have not arrived.
                latch.await();
            } catch (InterruptedException ie) {}

            // Moves whatever is in syncedSlaves at this point, not only the slaves counted when
            // the latch was created.
            master.slaveTransitAll(syncedSlaves, uptodateSlaves, 0);

            log.info("Slave stats have been updated to uptodate");
            return true;
        } catch (Exception t) {
            log.error("Exception while start or waiting syncs", t);
            return false;
        }
    }
}
