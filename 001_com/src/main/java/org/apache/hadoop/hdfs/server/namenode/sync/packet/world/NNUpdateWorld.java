/*
 * Captures a namenode's namespace as one Writable. On the master, the three-argument constructor
 * supplies the live directory, datanode map and block-holder map, dumpWorld fills the snapshot
 * maps by walking the tree, and write streams them out. On the receiving side, the empty
 * constructor and readFields rebuild datanodes, paths, inodes and block lists. write must follow
 * dumpWorld, since it looks up each path's inode and blocks in maps that only dumpWorld fills.
 */
package org.apache.hadoop.hdfs.server.namenode.sync.packet.world;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.hdfs.server.namenode.DatanodeDescriptor;
import org.apache.hadoop.hdfs.server.namenode.NameNodeAccess;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;

/**
 * The whole namespace of a master namenode, for a new slave: the datanodes, and each folder and
 * file under "/" with its inode and, for files, its blocks and the datanodes holding them.
 */
public class NNUpdateWorld implements Writable {

    /**
     * Held as Object and only passed to NameNodeAccess for listing and block lookup.
     */
    private Object dir;
    private NavigableMap<String, DatanodeDescriptor> datanodeMap;
    /**
     * Maps a block to its holder datanode names; a block missing here is written with zero
     * holders.
     */
    private Map<Block, List<String>> blocksMap;

    private List<String> datanodes = new ArrayList<String>();
    /**
     * Sorted keys make write emit each folder before the paths under it, since a folder's path is
     * a prefix of theirs and so sorts first.
     */
    private SortedMap<String, Boolean> namespace = new TreeMap<String, Boolean>();
    private Map<String, INodeDump> inodes = new TreeMap<String, INodeDump>();
    private Map<String, Block[]> blocks = new TreeMap<String, Block[]>();

    public NNUpdateWorld() {
    }

    /**
     * @param dir the namesystem's FSDirectory, which other packages can't name
     */
    public NNUpdateWorld(Object dir, NavigableMap<String, DatanodeDescriptor> datanodeMap,
            Map<Block, List<String>> blocksMap) {
        this.dir = dir;
        this.datanodeMap = datanodeMap;
        this.blocksMap = blocksMap;
    }

    /**
     * Takes the namespace as it is now.
     */
    public void dumpWorld() {
        // Copies the names under the map's lock, so the iteration can't overlap code that changes
        // the map while holding the same lock.
        synchronized (datanodeMap) {
            for (DatanodeDescriptor node : datanodeMap.values())
                datanodes.add(node.getName());
        }
        dump("/");
    }

    private void dump(String path) {
        FileStatus[] listing = NameNodeAccess.getListing(dir, path);
        // A null listing ends this branch with nothing added.
        if (listing == null)
            return;
        for (FileStatus status : listing) {
            // The URI's path part is the one key shared by namespace, inodes and blocks.
            String src = status.getPath().toUri().getPath();
            namespace.put(src, status.isDir());
            inodes.put(src, new INodeDump(status));
            if (status.isDir()) {
                dump(src);
            } else {
                Block[] fileBlocks = NameNodeAccess.getFileBlocks(dir, src);
                // Stores an empty array in place of null, so write can always take a length.
                blocks.put(src, fileBlocks == null ? new Block[0] : fileBlocks);
            }
        }
    }

    /**
     * Every path of the world, each with true for a folder.
     */
    public SortedMap<String, Boolean> getNamespace() {
        return Collections.unmodifiableSortedMap(namespace);
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(datanodes.size());
        for (String node : datanodes)
            Text.writeString(out, node);
        out.writeInt(namespace.size());
        for (Map.Entry<String, Boolean> entry : namespace.entrySet()) {
            Text.writeString(out, entry.getKey());
            out.writeBoolean(entry.getValue());
            // Per path the stream holds name, folder flag and inode; files add a block count and,
            // per block, the block and its holder names.
            inodes.get(entry.getKey()).write(out);
            if (entry.getValue())
                continue;
            Block[] fileBlocks = blocks.get(entry.getKey());
            out.writeInt(fileBlocks.length);
            for (Block block : fileBlocks) {
                block.write(out);
                List<String> holders = blocksMap.get(block);
                out.writeInt(holders == null ? 0 : holders.size());
                for (int i = 0; holders != null && i < holders.size(); i++)
                    Text.writeString(out, holders.get(i));
            }
        }
    }

    public void readFields(DataInput in) throws IOException {
        datanodes.clear();
        namespace.clear();
        for (int n = in.readInt(); n > 0; n--)
            datanodes.add(Text.readString(in));
        for (int n = in.readInt(); n > 0; n--) {
            String src = Text.readString(in);
            boolean isDir = in.readBoolean();
            namespace.put(src, isDir);
            INodeDump inode = new INodeDump();
            inode.readFields(in);
            inodes.put(src, inode);
            if (isDir)
                continue;
            Block[] fileBlocks = new Block[in.readInt()];
            for (int i = 0; i < fileBlocks.length; i++) {
                fileBlocks[i] = new Block();
                fileBlocks[i].readFields(in);
                // Holder names are read to keep the stream aligned but are not kept.
                for (int h = in.readInt(); h > 0; h--)
                    Text.readString(in);
            }
            blocks.put(src, fileBlocks);
        }
    }
}
