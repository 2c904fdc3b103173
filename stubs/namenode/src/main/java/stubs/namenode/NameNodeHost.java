/*
 * Stand-in for the in-house Hadoop's NameNode process (not available): a stock NameNode
 * (MiniDFSCluster with one datanode, 127.0.0.1) with what the forked NameNode started beside it:
 * the sync master NNSyncMaster, trash collection TrashDelete (trash.* settings), the user cache
 * and its check of a call's SecurityHeader, and its entries in ZooKeeper when dfs.nnc.zkserver is
 * set. Clients reach the NameNode through this host's RPC server on 127.0.0.1, which checks each
 * call against the user cache and logs each namespace change to the sync master, as the patched
 * NameNode and FSNamesystem did.
 */
package stubs.namenode;

import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.lfs.LfsException;
import com.lenovo.lps.hds.shared.security.Permission;
import com.lenovo.lps.hds.shared.security.Validator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.permission.PermissionStatus;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.hdfs.protocol.Block;
import org.apache.hadoop.hdfs.protocol.ClientProtocol;
import org.apache.hadoop.hdfs.protocol.LocatedBlock;
import org.apache.hadoop.hdfs.server.namenode.NameNode;
import org.apache.hadoop.hdfs.server.namenode.diskgc.TrashDelete;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncMaster;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUCloseNewFile;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUMkdirs;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUMvRm;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUStartFile;
import org.apache.hadoop.hdfs.server.namenode.sync.packet.NNUpdateEncap;
import org.apache.hadoop.ipc.RPC;
import org.apache.hadoop.ipc.Server;
import org.apache.hadoop.security.SecurityHeader;
import org.apache.hadoop.security.UserCache;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.zookeeper.ZkSessionManager;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

import stubs.lfs.LfsHosts;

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
    private final RPC.Server server;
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
        ClientProtocol checked = (ClientProtocol) Proxy.newProxyInstance(ClientProtocol.class.getClassLoader(),
                new Class[] { ClientProtocol.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return call(method, args);
                    }
                });
        server = RPC.getServer(checked, "127.0.0.1", 0, conf);
        server.start();
        if (conf.get("dfs.nnc.zkserver") != null)
            publish(conf);
    }

    public String address() {
        return "127.0.0.1:" + server.getListenerAddress().getPort();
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

    /**
     * A ClientProtocol call a client makes over RPC, with what the forked NameNode did around it:
     * the caller's header is made from its user name with the user cache, as ClientImpl makes it,
     * and checked; a namespace change the NameNode made is logged to the sync master.
     */
    private Object call(Method method, Object[] args) throws Throwable {
        String name = method.getName();
        UserInfo info = UserCache.instance().getUserInfo(UserGroupInformation.getCurrentUGI().getUserName());
        try {
            authorize(name, info == null ? null : SecurityHeader.mkHeader(info));
        } catch (HadesException e) {
            throw new IOException(e.getErrorCode() + ": " + e.getMessage(), e);
        }
        Object result;
        try {
            result = method.invoke(namenode, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (Boolean.FALSE.equals(result))
            return result;
        if (name.equals("mkdirs")) {
            FileStatus status = namenode.getFileInfo((String) args[0]);
            NNUMkdirs body = new NNUMkdirs();
            body.src = (String) args[0];
            body.permissions = permissions(status);
            body.timestamp = status.getModificationTime();
            master.logUpdate(7, body).get();
        } else if (name.equals("create")) {
            FileStatus status = namenode.getFileInfo((String) args[0]);
            NNUStartFile start = new NNUStartFile();
            start.src = (String) args[0];
            start.holder = (String) args[2];
            start.clientMachine = Server.getRemoteAddress();
            start.replication = status.getReplication();
            start.blockSize = status.getBlockSize();
            start.permissions = permissions(status);
            start.timestamp = status.getModificationTime();
            master.logUpdate(4, start).get();
        } else if (name.equals("complete")) {
            NNUCloseNewFile close = new NNUCloseNewFile();
            close.src = (String) args[0];
            close.timestamp = namenode.getFileInfo(close.src).getModificationTime();
            List<LocatedBlock> located = namenode.getBlockLocations(close.src, 0, Long.MAX_VALUE).getLocatedBlocks();
            close.blocks = new Block[located.size()];
            for (int i = 0; i < close.blocks.length; i++)
                close.blocks[i] = located.get(i).getBlock();
            master.logUpdate(5, close).get();
        } else if (name.equals("rename") || name.equals("delete")) {
            NNUMvRm body = new NNUMvRm();
            body.src = (String) args[0];
            body.dst = name.equals("rename") ? (String) args[1] : "";
            master.logUpdate(6, body).get();
        }
        return result;
    }

    private static PermissionStatus permissions(FileStatus status) {
        return new PermissionStatus(status.getOwner(), status.getGroup(), status.getPermission());
    }

    public void shutdown() {
        server.stop();
        master.stop();
        trash.stop();
        if (zkManager != null)
            zkManager.closeSession();
        cluster.shutdown();
    }

    /**
     * Brings up on 127.0.0.1 ZooKeeper, this host as the master and one slave registered with it,
     * and runs until stopped. args: the user cache's users as name=auth (auth adds up Permission
     * values), by default owner=15 reader=4.
     */
    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("namenode").toFile();
        LfsHosts zk = new LfsHosts(dir);
        Configuration conf = new Configuration();
        conf.set("dfs.nnc.zkserver", zk.zkServer);
        conf.set("dfs.nnc.zknode", "/nn");
        NameNodeHost host = new NameNodeHost(dir, conf);
        String[] users = args.length > 0 ? args : new String[] { "owner=15", "reader=4" };
        for (String user : users) {
            String[] nameAuth = user.split("=");
            UserCache.instance().addUserInfo(LfsHosts.user(nameAuth[0], Integer.parseInt(nameAuth[1]), 0));
        }
        SlaveNameNode slave = new SlaveNameNode(host.syncPath, conf) {
            public void recvOneUpdate(NNUpdateEncap record) throws IOException {
                super.recvOneUpdate(record);
                System.out.println("slave " + getName() + " applied update " + record.getHead().getUpdateID()
                        + ", namespace " + getNamespace().keySet());
            }
        };
        slave.register(host.master.getAddress(), conf);
        System.out.println("namenode hdfs://" + host.address() + ", zookeeper " + zk.zkServer + " (node /nn), users "
                + Arrays.asList(users));
        Thread.sleep(Long.MAX_VALUE);
    }
}
