/*
 * Brings a newly joined slave up to date. It marks the master as injecting, dumps the whole
 * namespace through NNUpdateWorld, writes it to a per-slave file under the master's sync path and
 * tells the slave client to load that file by name. It then records the merge time, moves the
 * slave from empty to unsynced and queues a BatchSyncWorker to replay updates from
 * master.latestUpdate. stopInjecting runs in finally after any of these outcomes, and call returns
 * null on every path.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.work;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.server.namenode.NameNodeAccess;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSlaveInfo;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncMaster;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.world.NNUpdateWorld;

/*
 * Worker which dumps the namespace to a file, sends it to a newly
 * coming slave, and then starts a batch sync for that slave
 */
public class InjectWholeWorker implements Callable<Boolean> {
    NNSlaveInfo slave;
    NNSyncMaster master;
    /**
     * Static, so each constructor call replaces the log shared by all instances.
     */
    private static Log log;

    public InjectWholeWorker(NNSyncMaster master, NNSlaveInfo slave, Log logs, Configuration config) {
        this.master = master ;
        this.slave = slave ;
        this.log = logs ;
    }

    public Boolean call() throws Exception {
        try {
            master.startInjecting();

            log.info("Begin dumping the world");

            NNUpdateWorld world = new NNUpdateWorld(master.namenode.namesystem.dir, NameNodeAccess.datanodeMap(master.namenode.namesystem), NameNodeAccess.blocksMap(master.namenode.namesystem));

            world.dumpWorld();

            String syncFileName = "sync-"+slave.getName()+".data";

            // If the slave name holds a path separator, File.getName returns only the last
            // component and no longer equals syncFileName, so the name is refused before any file
            // is made.
            if (!new File(syncFileName).getName().equals(syncFileName)) {
                throw new IOException("Invalid slave name for sync file: " + slave.getName());
            }

            File slaveSyncFile = new File(master.getSyncPath(), syncFileName);

            // A file left from an earlier inject for the same slave name is removed before the new
            // dump is written.
            if (slaveSyncFile.exists()) {
                slaveSyncFile.delete();
            }
            log.info("Start write data file to:"
            		+slaveSyncFile.getPath());

            DataOutputStream dOutputStream = new DataOutputStream(new FileOutputStream(slaveSyncFile));

            world.write(dOutputStream);

            dOutputStream.close();

            log.info("Write data file successfully.");

            // The slave is given only the bare file name, not the master's sync path.
            slave.getSynclient().recvWholeWorld(syncFileName);

            master.latestMergeTime = System.currentTimeMillis() ;

            master.slaveTransit(slave, master.emptySlaves,
                    master.unsyncedSlaves, 2);

            log.info("Slave [" + slave.getName() + "] has been changed from [EMPTY] to [UNSYNCED]");
            // The batch sync is submitted only after the move to unsynced, because BatchSyncWorker
            // moves the slave from unsynced to up-to-date.
            master.getThreadPoolExecutor().submit(
                    new BatchSyncWorker(master, slave, master.latestUpdate, log)
                                                 );
            slave.setUpdateStatus(2);
        } catch (IOException e) {
            log.error("Inject world error!", e);
            master.removeSlave(slave);
            return null;
        } catch (Throwable t) {
            log.error("Inject error!", t);
            return null;
        } finally {
            master.stopInjecting();
        }
        return null;
    }
}
