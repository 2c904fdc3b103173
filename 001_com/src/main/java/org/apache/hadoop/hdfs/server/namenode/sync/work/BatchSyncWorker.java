/*
 * Sends a slave, in one call, every queued update from a given key onward, then moves the slave
 * from the master's unsynced set to its up-to-date set. The master's update queue is a sorted map
 * keyed by update ID. call first checks whether the slave is already current, then picks the start
 * key, takes the tail map from that key and hands its values to the slave client as an array. On
 * IOException the slave is removed from the master and false is returned.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.work;

import java.io.IOException;
import java.util.Collection;
import java.util.SortedMap;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSlaveInfo;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncMaster;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateEncap;

/**
 * Worker which are start after one injecting finished for sending all
 * update in queue to slave after checkpoint proceeded.
 */
public class BatchSyncWorker implements Callable<Boolean> {
    private NNSyncMaster master;
    private NNSlaveInfo slave;
    private String updateID;
    /**
     * The log is static, so each new worker replaces the log used by every instance.
     */
    private static Log log;

    public BatchSyncWorker(NNSyncMaster master, NNSlaveInfo slave,
                           String updateID, Log logs) {
        this.master = master;
        this.slave = slave;
        this.updateID = updateID;
        this.log = logs ;
    }

    public Boolean call() throws Exception {
        try {
            log.info("Update from " + updateID);
            if (master.getUpdateQueue().isEmpty()) {
                log.info("Update queue of master is empty....");
            } else {
                log.info("The latest key in update queue is " + master.getUpdateQueue().lastKey());
            }
            // Nothing is sent when the queue is empty or its last key equals updateID, because the
            // slave already holds the newest update; the slave is moved straight to up-to-date.
            if (master.getUpdateQueue().isEmpty() ||
                    updateID.equals(master.getUpdateQueue().lastKey())) {
                log.info("Batch sync now break by transiting.....");
                master.slaveTransit(slave, master.unsyncedSlaves,
                        master.uptodateSlaves, 0);
                log.info("Slave [" + slave.getName() + "] has been changed from [UNSYNCED] to [UPTODATE]");
                return true;
            }
            // An empty updateID means the whole queue is sent, starting at its first key.
            if (updateID.equals("")) {
                updateID = master.getUpdateQueue().firstKey();
                log.info("Batch sync whole updatequeue from " + updateID);
            }
            // tailMap includes its start key, so with keys a, b, c and updateID b, both b and c
            // are sent.
            SortedMap<String,NNUpdateEncap> updateMap = master.getUpdateQueue().tailMap(updateID);

            Collection<NNUpdateEncap> packets = updateMap.values() ;
            NNUpdateEncap[] datas = new NNUpdateEncap[packets.size()];
            packets.toArray(datas);

            slave.getSynclient().recvMassUpdate(datas);
            // updateID is advanced to the last key sent, which is then logged as the end of this
            // batch.
            updateID = updateMap.lastKey();
            log.info("nnc, update end with " + updateID);
            master.slaveTransit(slave, master.unsyncedSlaves,
                    master.uptodateSlaves, 0);
            log.info("Slave [" + slave.getName() + "] has been changed from [UNSYNCED] to [UPTODATE]");
            return true;
        } catch (IOException e) {
            log.warn("Batch sync met exceptions "+ e.getClass().getName() +
                    " with message: " + e.toString());
            master.removeSlave(slave);
            return false;
        }
    }
}
