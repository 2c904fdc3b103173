/*
 * Static bridges placed in the namenode package so that outside code can reach package-private
 * FSNamesystem, FSDirectory and NameNodeMetrics members. Most methods forward directly. blocksMap
 * builds a snapshot under the namesystem lock, and the trash metrics are looked up in the metrics
 * registry by name, or added to it.
 */
package org.apache.hadoop.hdfs.server.namenode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.hdfs.server.namenode.metrics.NameNodeMetrics;
import org.apache.hadoop.metrics.util.MetricsBase;
import org.apache.hadoop.metrics.util.MetricsIntValue;

/**
 * The namenode members that the in-house Hadoop made public, reached here from their package
 * for the sync and trash code of other packages.
 */
public class NameNodeAccess {

    public static FileStatus getFileInfo(FSNamesystem namesystem, String src) throws IOException {
        return namesystem.getFileInfo(src);
    }

    /**
     * Returns the namesystem's own map, not a copy, so any change made through it changes the
     * namenode's state.
     */
    public static NavigableMap<String, DatanodeDescriptor> datanodeMap(FSNamesystem namesystem) {
        return namesystem.datanodeMap;
    }

    /**
     * The blocks map as it is now: each block with the names of the datanodes that hold it.
     */
    public static Map<Block, List<String>> blocksMap(FSNamesystem namesystem) {
        Map<Block, List<String>> blocks = new HashMap<Block, List<String>>();
        // Holding the namesystem monitor keeps its synchronized methods from changing blocks or
        // locations while the snapshot is read.
        synchronized (namesystem) {
            for (Block block : namesystem.blocksMap.getBlocks()) {
                List<String> nodes = new ArrayList<String>();
                for (Iterator<DatanodeDescriptor> it = namesystem.blocksMap.nodeIterator(block); it.hasNext();)
                    nodes.add(it.next().getName());
                // The key is a new Block, so later changes to the namesystem's block object cannot
                // alter keys already in this HashMap.
                blocks.put(new Block(block), nodes);
            }
        }
        return blocks;
    }

    /**
     * dir is typed Object and cast here, so anything other than an FSDirectory throws
     * ClassCastException.
     */
    public static FileStatus[] getListing(Object dir, String src) {
        return ((FSDirectory) dir).getListing(src);
    }

    public static Block[] getFileBlocks(Object dir, String src) {
        return ((FSDirectory) dir).getFileBlocks(src);
    }

    /**
     * Files the last trash collection deleted.
     */
    public static MetricsIntValue gettrashFileCounts(NameNodeMetrics metrics) {
        return intValue(metrics, "trashFileCounts");
    }

    /**
     * Milliseconds the last trash collection took.
     */
    public static MetricsIntValue gettrashFileTime(NameNodeMetrics metrics) {
        return intValue(metrics, "trashFileTime");
    }

    private static MetricsIntValue intValue(NameNodeMetrics metrics, String name) {
        // Locking the registry makes the look-up and the create one step, so two callers cannot
        // register the same name twice. A new MetricsIntValue registers itself, so later calls
        // return that same object.
        synchronized (metrics.registry) {
            MetricsBase value = metrics.registry.get(name);
            return value != null ? (MetricsIntValue) value : new MetricsIntValue(name, metrics.registry);
        }
    }
}
