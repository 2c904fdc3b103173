/*
 * Stand-in for the in-house Hadoop's NameNode process (not available): a stock NameNode
 * (MiniDFSCluster with one datanode, 127.0.0.1) with what the forked NameNode started beside it:
 * the sync master NNSyncMaster, trash collection TrashDelete (trash.* settings), the user cache
 * and its check of a call's SecurityHeader, and its entries in ZooKeeper when dfs.nnc.zkserver is
 * set. Namespace changes made through this host are logged to the sync master, as the patched
 * FSNamesystem did.
 */
package stubs.namenode;

import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.lfs.LfsException;
import com.lenovo.lps.hds.shared.security.Permission;
import com.lenovo.lps.hds.shared.security.Validator;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.PermissionStatus;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.hdfs.protocol.LocatedBlock;
import org.apache.hadoop.hdfs.server.namenode.NameNode;
import org.apache.hadoop.hdfs.server.namenode.diskgc.TrashDelete;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncMaster;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUCloseNewFile;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUMkdirs;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUMvRm;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUStartFile;
import org.apache.hadoop.security.SecurityHeader;
import org.apache.hadoop.security.UserCache;
import org.apache.hadoop.zookeeper.ZkSessionManager;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

public class NameNodeHost {

    /** The right each checked call needs. */
    private static final Map<String, Permission> RIGHTS = new HashMap<String, Permission>();
    static {
        for (String m : new String[] { "create", "append", "mkdirs" })
            RIGHTS.put(m, Permission.WRITE);
        for (String m : new String[] { "getBlockLocations", "getListing", "getFileInfo" })
            RIGHTS.put(m, Permission.READ);
        RIGHTS.put("delete", Permission.DELETE);
        RIGHTS.put("rename", Permission.MODIFY);
    }

    public final MiniDFSCluster cluster;
    public final NameNode namenode;
    public final FileSystem fs;
    public final NNSyncMaster master;
    public final TrashDelete trash;
    public final File syncPath;
    private ZkSessionManager zkManager;

    public NameNodeHost(File dir, Configuration conf) throws Exception {
        System.setProperty("test.build.data", new File(dir, "dfs").getPath());
        // access is checked by the user cache, not by HDFS permissions; so the namenode's own
        // tasks (trash collection) run without a caller
        conf.setBoolean("dfs.permissions", false);
        cluster = new MiniDFSCluster(conf, 1, true, null);
        cluster.waitActive();
        namenode = cluster.getNameNode();
        fs = cluster.getFileSystem();
        syncPath = new File(dir, "sync");
        syncPath.mkdirs();
        master = new NNSyncMaster(namenode, conf, syncPath.getPath());
        trash = new TrashDelete(namenode.namesystem, conf, new Timer("TrashDelete", true));
        UserCache.instance();
        if (conf.get("dfs.nnc.zkserver") != null)
            publish(conf);
    }

    public String address() {
        return "127.0.0.1:" + cluster.getNameNodePort();
    }

    /**
     * Lists this namenode under dfs.nnc.zknode/namenodes, and makes it dfs.nnc.zknode/master
     * unless dfs.nnc.master is false.
     */
    private void publish(Configuration conf) throws Exception {
        zkManager = new ZkSessionManager(conf.get("dfs.nnc.zkserver"), conf.getInt("zk.session.timeout", 5000));
        ZooKeeper zk = zkManager.getZooKeeper();
        String node = conf.get("dfs.nnc.zknode");
        for (String path : new String[] { node, node + "/namenodes" }) {
            try {
                zk.create(path, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            } catch (KeeperException.NodeExistsException e) {
                // there already
            }
        }
        zk.create(node + "/namenodes/" + address(), null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
        if (conf.getBoolean("dfs.nnc.master", true)) {
            try {
                zk.create(node + "/master", address().getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            } catch (KeeperException.NodeExistsException e) {
                zk.setData(node + "/master", address().getBytes(), -1);
            }
        }
    }

    /**
     * The forked NameNode's check of a call: for the calls the user cache filters, the caller's
     * header must be the one of a known user, within its deadline and holding the call's right.
     */
    public void authorize(String method, SecurityHeader header) throws HadesException {
        UserCache users = UserCache.instance();
        if (!users.validate(method))
            return;
        UserInfo info = header == null ? null : users.getUserInfo(header.getUserName());
        if (info == null || !SecurityHeader.mkHeader(info).equals(header))
            throw new LfsException(90004L, "Unknown user for " + method);
        Validator.verifyUserInfo(info, info.getUserName(), RIGHTS.get(method).getValue());
    }

    public boolean mkdirs(String src) throws Exception {
        fs.mkdirs(new Path(src));
        FileStatus status = fs.getFileStatus(new Path(src));
        NNUMkdirs body = new NNUMkdirs();
        body.src = src;
        body.permissions = permissions(status);
        body.timestamp = status.getModificationTime();
        return master.logUpdate(7, body).get();
    }

    public boolean create(String src, byte[] data) throws Exception {
        FSDataOutputStream out = fs.create(new Path(src), true);
        FileStatus status = fs.getFileStatus(new Path(src));
        NNUStartFile start = new NNUStartFile();
        start.src = src;
        start.holder = "NameNodeHost";
        start.clientMachine = "127.0.0.1";
        start.replication = status.getReplication();
        start.blockSize = status.getBlockSize();
        start.permissions = permissions(status);
        start.timestamp = status.getModificationTime();
        master.logUpdate(4, start).get();
        out.write(data);
        out.close();
        NNUCloseNewFile close = new NNUCloseNewFile();
        close.src = src;
        close.timestamp = fs.getFileStatus(new Path(src)).getModificationTime();
        List<LocatedBlock> located = namenode.getBlockLocations(src, 0, data.length).getLocatedBlocks();
        close.blocks = new Block[located.size()];
        for (int i = 0; i < close.blocks.length; i++)
            close.blocks[i] = located.get(i).getBlock();
        return master.logUpdate(5, close).get();
    }

    public boolean rename(String src, String dst) throws Exception {
        fs.rename(new Path(src), new Path(dst));
        NNUMvRm body = new NNUMvRm();
        body.src = src;
        body.dst = dst;
        return master.logUpdate(6, body).get();
    }

    public boolean delete(String src) throws Exception {
        fs.delete(new Path(src), true);
        NNUMvRm body = new NNUMvRm();
        body.src = src;
        body.dst = "";
        return master.logUpdate(6, body).get();
    }

    private static PermissionStatus permissions(FileStatus status) {
        return new PermissionStatus(status.getOwner(), status.getGroup(), status.getPermission());
    }

    public void shutdown() {
        master.stop();
        trash.stop();
        if (zkManager != null)
            zkManager.closeSession();
        cluster.shutdown();
    }
}
