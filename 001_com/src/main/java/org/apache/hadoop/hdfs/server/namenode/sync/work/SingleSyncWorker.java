/*
 * Pushes one update to each slave in the master's synced map, one slave after another. Each
 * successful send increments count and adds the slave to a list, and after the loop those slaves
 * are moved together from synced to up-to-date. A failed send removes that slave from the master,
 * and a gap between the number of successes and the starting total is logged as a warning. main
 * builds two slave infos in local maps and moves them from one map to the other, without using any
 * master.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSlaveInfo;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncMaster;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncProtocol;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateEncap;

public class SingleSyncWorker implements Runnable {
    private NNUpdateEncap update;
    private NNSyncMaster master;
    /**
     * Number of slaves that accepted the update; run compares it with the size of the synced map
     * taken before sending.
     */
    private int count;
    private Log log ;

    public SingleSyncWorker(NNUpdateEncap update, NNSyncMaster master, Log logs) {
        this.update = update;
        this.master = master;
        this.log = logs ;
    }

    public void run() {
        Map<String, NNSlaveInfo> syncedSlaves = master.syncedSlaves ;
        Collection<NNSlaveInfo> collection = syncedSlaves.values() ;
        // The total is read before any send, so with 3 synced slaves and one failure, count ends
        // at 2 and the warning is logged.
        int total = collection.size() ;
        log.info("Synced status size:"+total);

        List<NNSlaveInfo> initList = new ArrayList<NNSlaveInfo>();

        for (NNSlaveInfo slave : collection) {
            sendOne(slave, initList) ;
        }
        // Slaves are collected and moved after the loop, so the transit does not change
        // syncedSlaves while its values are being iterated.
        master.slaveTransit(initList, master.syncedSlaves,
                    master.uptodateSlaves, 0);
        if (count != total) {
            log.warn("Some slave is error...........");
        }
    }

    private void sendOne(NNSlaveInfo slave, List<NNSlaveInfo> initSlaves) {
        NNSyncProtocol sync = slave.getSynclient();
        try {
            log.info("SingleSyncWorker write the update id: " + update.getHead().getUpdateID()+" to "+slave.getName()+" || "+slave.getNNSlaveID());
            sync.recvOneUpdate(update);
            ++count ;
            log.info("Slave [" + slave.getName() + "] has been changed from [SYNCED] to [UPTODATE]");
            // A slave is added only after recvOneUpdate returns, so a slave whose send threw is
            // never moved to up-to-date.
            initSlaves.add(slave);
        } catch (Exception e) {
            log.error("Sync to " + slave.getName() + " error happen!", e);
            master.removeSlave(slave);
        }
    }

    /**
     * Builds two slave infos keyed by their slave IDs and moves each from a local synced map to a
     * local up-to-date map.
     */
    public static void main(String[] args) {
        Map<String, NNSlaveInfo> syncedSlaves = new HashMap<String, NNSlaveInfo>() ;
        Map<String, NNSlaveInfo> uptodateSlaves = new HashMap<String, NNSlaveInfo>() ;
        NNSlaveInfo info = new NNSlaveInfo() ;
        info.setName("11") ;
        info.setNnSlaveID("123---192.168.100.101");
        NNSlaveInfo info1 = new NNSlaveInfo() ;
        info1.setName("22") ;
        info1.setNnSlaveID("123---192.168.100.102");
        syncedSlaves.put(info.getNNSlaveID(),info);
        syncedSlaves.put(info1.getNNSlaveID(), info1);
        Collection<NNSlaveInfo> collection = syncedSlaves.values() ;
        for (NNSlaveInfo slave : collection) {
            syncedSlaves.remove(slave.getNNSlaveID()) ;
            uptodateSlaves.put(slave.getNNSlaveID(), slave) ;
        }
        System.out.print("");
    }

}
