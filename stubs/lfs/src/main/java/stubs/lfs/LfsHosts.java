/*
 * Stand-in for the machines of an LFS installation, all in this process on 127.0.0.1: a
 * ZooKeeper server and one HDFS cluster (MiniDFSCluster) per cluster name, each namenode
 * published in ZooKeeper as its master (dfs.nnc.zknode/master), and the client.config that names
 * them, written with the project's ClientConfig.
 */
package stubs.lfs;

import com.lenovo.lps.hds.client.impl.ClientConfig;
import com.lenovo.lps.hds.shared.client.UserInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

public class LfsHosts {

    public static final String ZK_NODE = "/lfs/";

    public final String zkServer;
    public final Map<String, MiniDFSCluster> clusters = new LinkedHashMap<String, MiniDFSCluster>();
    private final ServerCnxnFactory zkFactory;
    private final ZooKeeper zk;

    public LfsHosts(File dir, String... clusterNames) throws Exception {
        ZooKeeperServer server = new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 2000);
        zkFactory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
        zkFactory.startup(server);
        zkServer = "127.0.0.1:" + zkFactory.getLocalPort();
        zk = new ZooKeeper(zkServer, 10000, new Watcher() {
            public void process(WatchedEvent event) {
            }
        });
        for (String node : new String[] { "/lfs", "/Thumbnails", "/Queues", "/configs" })
            create(node, null, CreateMode.PERSISTENT);
        for (String name : clusterNames) {
            System.setProperty("test.build.data", new File(dir, name).getPath());
            Configuration conf = new Configuration();
            conf.setBoolean("dfs.support.append", true);
            MiniDFSCluster cluster = new MiniDFSCluster(conf, 1, true, null);
            cluster.waitActive();
            clusters.put(name, cluster);
            create(ZK_NODE + name, null, CreateMode.PERSISTENT);
            create(ZK_NODE + name + "/namenodes", null, CreateMode.PERSISTENT);
            create(ZK_NODE + name + "/master", ("127.0.0.1:" + cluster.getNameNodePort()).getBytes(),
                    CreateMode.PERSISTENT);
        }
    }

    public ZooKeeper zk() {
        return zk;
    }

    /**
     * Creates a node, or sets its data when it is there.
     */
    public void create(String path, byte[] data, CreateMode mode) throws Exception {
        try {
            zk.create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, mode);
        } catch (KeeperException.NodeExistsException e) {
            zk.setData(path, data, -1);
        }
    }

    public static UserInfo user(String name, int auth, long maxFileSize, String... clusters) {
        UserInfo user = new UserInfo();
        user.setUserName(name);
        user.setLcsID(name + "-id");
        user.setLcsKey(name + "-key");
        user.setAuth(auth);
        user.setDeadline(System.currentTimeMillis() + 24L * 3600 * 1000);
        user.setMaxFileSize(maxFileSize);
        user.setClustor(clusters);
        user.setCluster(Arrays.asList(clusters));
        return user;
    }

    /**
     * A client.config for these clusters; the client finds each namenode through ZooKeeper.
     */
    public ClientConfig config(String appCategory, UserInfo... users) {
        ClientConfig config = new ClientConfig();
        for (UserInfo user : users)
            config.addUserInfo(user);
        for (String name : clusters.keySet()) {
            Configuration conf = new Configuration(false);
            conf.set("dfs.nnc.zkserver", zkServer);
            conf.set("dfs.nnc.zknode", ZK_NODE + name);
            conf.setInt("dfs.replication", 1);
            conf.setInt("zk.connect.retry.count", 3);
            config.addConfiguration(name, conf);
        }
        config.setAppCategory(appCategory);
        config.setZkServer(zkServer);
        config.setClientlog("");
        config.setUpConf(true);
        return config;
    }

    public static File write(ClientConfig config, File file) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            config.write(out);
        } finally {
            out.close();
        }
        return file;
    }

    public void shutdown() throws Exception {
        zk.close();
        for (MiniDFSCluster cluster : clusters.values())
            cluster.shutdown();
        zkFactory.shutdown();
    }
}
