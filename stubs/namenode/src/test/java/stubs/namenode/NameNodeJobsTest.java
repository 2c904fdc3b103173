package stubs.namenode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.security.Permission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DFSClient;
import org.apache.hadoop.hdfs.server.namenode.NameNode;
import org.apache.hadoop.hdfs.server.namenode.NameNodeAccess;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSlaveInfo;
import org.apache.hadoop.hdfs.server.namenode.sync.NNSyncProtocol;
import org.apache.hadoop.hdfs.server.namenode.sync.work.BatchSyncWorker;
import org.apache.hadoop.ipc.RPC;
import org.apache.hadoop.ipc.RemoteException;
import org.apache.hadoop.net.NetUtils;
import org.apache.hadoop.security.SecurityHeader;
import org.apache.hadoop.security.UserCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.lfs.LfsHosts;

/**
 * The namenode-side jobs on one NameNode host: sync to slave namenodes, trash collection, and the
 * user check of a call's SecurityHeader.
 */
public class NameNodeJobsTest {

    private static Configuration conf;
    private static NameNodeHost host;
    private static DFSClient owner;
    private static DFSClient reader;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("nn").toFile();
        conf = new Configuration();
        // the first trash collection runs 8 s from now, for files older than a minute
        conf.set("trash.schedule.startpoint", new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + 8000)));
        conf.setLong("trash.past.period", 60000);
        host = new NameNodeHost(dir, conf);
        host.fs.create(new Path("/trash/u/old.txt")).close();
        host.fs.setTimes(new Path("/trash/u/old.txt"), System.currentTimeMillis() - 120000, -1);
        host.fs.create(new Path("/trash/u/new.txt")).close();
        owner = client(LfsHosts.user("owner", 15, 0));
        reader = client(LfsHosts.user("reader", Permission.READ.getValue(), 0));
    }

    /** A client of the host's namenode address, as the given user of the user cache. */
    private static DFSClient client(UserInfo user) throws Exception {
        UserCache.instance().addUserInfo(user);
        Configuration userConf = new Configuration(conf);
        userConf.set("hadoop.job.ugi", user.getUserName() + "," + user.getUserName());
        return new DFSClient(NetUtils.createSocketAddr(host.address()), userConf);
    }

    private static void write(String src) throws Exception {
        OutputStream out = owner.create(src, true);
        out.write("hello".getBytes());
        out.close();
    }

    @AfterClass
    public static void stop() {
        host.shutdown();
    }

    /** The master's namespace under /data as path -> folder. */
    private static SortedMap<String, Boolean> namespace(String path) throws Exception {
        SortedMap<String, Boolean> paths = new TreeMap<String, Boolean>();
        for (FileStatus status : host.fs.listStatus(new Path(path))) {
            String src = status.getPath().toUri().getPath();
            paths.put(src, status.isDir());
            if (status.isDir())
                paths.putAll(namespace(src));
        }
        return paths;
    }

    private static SlaveNameNode slave() throws Exception {
        SlaveNameNode slave = new SlaveNameNode(host.syncPath, conf);
        slave.register(host.master.getAddress(), conf);
        for (int i = 0; i < 100 && !host.master.uptodateSlaves.containsKey(slave.getName()); i++)
            Thread.sleep(100);
        assertTrue(host.master.uptodateSlaves.containsKey(slave.getName()));
        return slave;
    }

    @Test
    public void slaveIsInjectedThenGetsEachClientChange() throws Exception {
        write("/data/a/f1");
        SlaveNameNode slave = slave();
        SortedMap<String, Boolean> expected = namespace("/");
        assertEquals(expected, slave.getNamespace());
        assertTrue(new File(host.syncPath, "sync-" + slave.getName() + ".data").isFile());

        try {
            reader.mkdirs("/data/r");
            fail();
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("IOException: 90004: "));
        }
        assertTrue(owner.mkdirs("/data/b"));
        write("/data/b/f2");
        assertTrue(owner.rename("/data/a/f1", "/data/b/f1"));
        assertTrue(owner.delete("/data/a", true));
        assertTrue(slave.getNamespace().containsKey("/data/b/f2"));
        assertTrue(slave.getNamespace().containsKey("/data/b/f1"));
        assertFalse(slave.getNamespace().containsKey("/data/a"));
        assertEquals(namespace("/"), slave.getNamespace());
        assertEquals(host.master.latestUpdate, slave.getLastUpdateID());
        slave.stop();
    }

    @Test
    public void batchSyncSendsQueueAndMakesSlaveUpToDate() throws Exception {
        owner.mkdirs("/batch/x");
        SlaveNameNode slave = new SlaveNameNode(host.syncPath, conf);
        NNSlaveInfo info = new NNSlaveInfo(slave.getName(), "");
        info.setSynclient((NNSyncProtocol) RPC.getProxy(NNSyncProtocol.class, NNSyncProtocol.versionID,
                NetUtils.createSocketAddr(slave.getName()), conf));
        host.master.unsyncedSlaves.put(info.getName(), info);
        assertTrue(new BatchSyncWorker(host.master, info, "", LogFactory.getLog(getClass())).call());
        assertTrue(host.master.uptodateSlaves.containsKey(info.getName()));
        assertTrue(slave.getNamespace().containsKey("/batch/x"));
        assertEquals(host.master.getUpdateQueue().lastKey(), slave.getLastUpdateID());
        slave.stop();
    }

    @Test
    public void syncMonitorEndsWhenSlaveFails() throws Exception {
        SlaveNameNode good = slave();
        SlaveNameNode bad = slave();
        bad.stop();
        assertTrue(owner.mkdirs("/monitor"));
        assertTrue(good.getNamespace().containsKey("/monitor"));
        assertTrue(host.master.uptodateSlaves.containsKey(good.getName()));
        assertFalse(host.master.uptodateSlaves.containsKey(bad.getName()));
        assertTrue(host.master.syncedSlaves.isEmpty());
        good.stop();
    }

    @Test
    public void trashCollectionDeletesFilesPastPeriod() throws Exception {
        for (int i = 0; i < 200 && host.fs.exists(new Path("/trash/u/old.txt")); i++)
            Thread.sleep(100);
        assertFalse(host.fs.exists(new Path("/trash/u/old.txt")));
        assertTrue(host.fs.exists(new Path("/trash/u/new.txt")));
        assertEquals(1, NameNodeAccess.gettrashFileCounts(NameNode.getNameNodeMetrics()).get());
    }

    @Test
    public void userRightsTravelInSecurityHeader() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserName("writer");
        user.setAuth(Permission.READ.getValue() | Permission.WRITE.getValue());
        user.setDeadline(System.currentTimeMillis() + 60000);
        UserCache.instance().addUserInfo(user);

        SecurityHeader header = carried(SecurityHeader.mkHeader(user));
        host.authorize("create", header);

        SecurityHeader forged = carried(SecurityHeader.mkHeader(user));
        forged.setAuth(15);
        expectDenied("delete", forged, 90004);
        SecurityHeader stranger = SecurityHeader.createNewHeader();
        stranger.setUserName("nobody");
        expectDenied("create", stranger, 90004);

        user.setDeadline(System.currentTimeMillis() - 1);
        expectDenied("create", SecurityHeader.mkHeader(user), 90003);
    }

    /** The header as the namenode reads it off the wire. */
    private static SecurityHeader carried(SecurityHeader header) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        header.write(new DataOutputStream(bytes));
        SecurityHeader read = SecurityHeader.createNewHeader();
        read.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return read;
    }

    private static void expectDenied(String method, SecurityHeader header, long code) {
        try {
            host.authorize(method, header);
            fail(method);
        } catch (HadesException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
