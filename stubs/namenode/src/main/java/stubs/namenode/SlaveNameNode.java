/*
 * Stand-in for a slave namenode of the in-house Hadoop (not available): serves NNSyncProtocol
 * over Hadoop RPC on 127.0.0.1 and keeps the namespace the master sends, each path a folder
 * (true) or a file (false). Whole-world files are read from the master's sync folder, which is
 * on this machine.
 */
package stubs.namenode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSlaveInfo;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncProtocol;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUCloseNewFile;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUMkdirs;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUMvRm;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUStartFile;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateEncap;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.world.NNUpdateWorld;
import org.apache.hadoop.hdfs.server.protocol.NNCProtocol;
import org.apache.hadoop.ipc.RPC;

public class SlaveNameNode implements NNSyncProtocol {

    private final SortedMap<String, Boolean> namespace = new ConcurrentSkipListMap<String, Boolean>();
    private final File syncPath;
    private final RPC.Server server;
    private final String name;
    private volatile String lastUpdateID = "";

    public SlaveNameNode(File syncPath, Configuration conf) throws IOException {
        this.syncPath = syncPath;
        server = RPC.getServer(this, "127.0.0.1", 0, conf);
        server.start();
        name = "127.0.0.1:" + server.getListenerAddress().getPort();
    }

    public String getName() {
        return name;
    }

    /**
     * Registers with the sync master, as a slave namenode does when it boots.
     */
    public NNSlaveInfo register(InetSocketAddress master, Configuration conf) throws IOException {
        NNCProtocol nnc = (NNCProtocol) RPC.getProxy(NNCProtocol.class, NNCProtocol.versionID, master, conf);
        try {
            return nnc.register(new NNSlaveInfo(getName(), lastUpdateID));
        } finally {
            RPC.stopProxy(nnc);
        }
    }

    public SortedMap<String, Boolean> getNamespace() {
        return namespace;
    }

    public String getLastUpdateID() {
        return lastUpdateID;
    }

    public long getProtocolVersion(String protocol, long clientVersion) {
        return NNSyncProtocol.versionID;
    }

    public void recvWholeWorld(String content) throws IOException {
        NNUpdateWorld world = new NNUpdateWorld();
        DataInputStream in = new DataInputStream(new FileInputStream(new File(syncPath, content)));
        try {
            world.readFields(in);
        } finally {
            in.close();
        }
        namespace.clear();
        namespace.putAll(world.getNamespace());
    }

    public void recvMassUpdate(NNUpdateEncap[] updateArray) throws IOException {
        for (NNUpdateEncap update : updateArray)
            recvOneUpdate(update);
    }

    public void recvOneUpdate(NNUpdateEncap record) throws IOException {
        switch (record.getHead().getUpdateType()) {
        case 7:
            add(((NNUMkdirs) record.getBody()).src, true);
            break;
        case 4:
            add(((NNUStartFile) record.getBody()).src, false);
            break;
        case 5:
            add(((NNUCloseNewFile) record.getBody()).src, false);
            break;
        case 6:
            NNUMvRm move = (NNUMvRm) record.getBody();
            SortedMap<String, Boolean> moved = new ConcurrentSkipListMap<String, Boolean>();
            for (String path : namespace.keySet()) {
                if (path.equals(move.src) || path.startsWith(move.src + "/")) {
                    Boolean dir = namespace.remove(path);
                    if (move.dst != null && move.dst.length() > 0)
                        moved.put(move.dst + path.substring(move.src.length()), dir);
                }
            }
            namespace.putAll(moved);
            break;
        default:
            break;
        }
        lastUpdateID = record.getHead().getUpdateID();
    }

    private void add(String path, boolean dir) {
        for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1))
            namespace.put(path.substring(0, i), true);
        namespace.put(path, dir);
    }

    public void stop() {
        server.stop();
    }
}
