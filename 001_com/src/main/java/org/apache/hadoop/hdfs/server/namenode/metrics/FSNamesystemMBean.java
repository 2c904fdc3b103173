package org.apache.hadoop.hdfs.server.namenode.metrics;

import java.util.List;

/**
 * This Interface defines the methods to get the status of a the FSNamesystem of
 * a name node.
 */
public interface FSNamesystemMBean {

    /**
     * The state of the file system: Safemode or Operational
     * 
     * @return the state
     */
    public String getFSState();

    /**
     * Number of allocated blocks in the system
     * 
     * @return -
     */
    public long getBlocksTotal();

    /**
     * Total storage capacity
     * 
     * @return -
     */
    public long getCapacityTotal();

    /**
     * Free (unused) storage capacity
     * 
     * @return -
     */
    public long getCapacityRemaining();

    /**
     * Used storage capacity
     * 
     * @return -
     */
    public long getCapacityUsed();

    /**
     * Total number of files and directories
     * 
     * @return -
     */
    public long getFilesTotal();

    /**
     * Blocks waiting for a replication already under way.
     */
    public long getPendingReplicationBlocks();

    /**
     * Blocks with fewer replicas than required.
     */
    public long getUnderReplicatedBlocks();

    /**
     * Replications scheduled but not yet started.
     */
    public long getScheduledReplicationBlocks();

    /**
     * Total number of connections.
     */
    public int getTotalLoad();

    /**
     * Number of live data nodes
     * 
     * @return number of live data nodes
     */
    public int numLiveDataNodes();

    /**
     * Number of dead data nodes
     * 
     * @return number of dead data nodes
     */
    public int numDeadDataNodes();

    /**
     * Replaces the list of purge servers used by the name system.
     */
    public void setPurgeServerList(final List<String> list);

}
