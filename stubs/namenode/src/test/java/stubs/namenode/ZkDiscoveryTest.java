/*
 * Starts a ZooKeeper server from LfsHosts and two NameNode hosts, the second set as non-master,
 * then checks that an RLBNamenode client reaches the master and the other host, and follows the
 * master after /nn/master is rewritten.
 */
package stubs.namenode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.protocol.ClientProtocol;
import org.apache.hadoop.zookeeper.zknn.RLBNamenode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.lfs.LfsHosts;

/**
 * Finding the master namenode and the other namenodes through ZooKeeper, as two NameNode hosts
 * publish themselves.
 */
public class ZkDiscoveryTest {

    private static LfsHosts zk;
    private static NameNodeHost first;
    private static NameNodeHost second;
    private static Configuration conf;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("zknn").toFile();
        zk = new LfsHosts(dir);
        conf = new Configuration();
        conf.set("dfs.nnc.zkserver", zk.zkServer);
        conf.set("dfs.nnc.zknode", "/nn");
        first = new NameNodeHost(new File(dir, "first"), conf);
        Configuration other = new Configuration(conf);
        other.setBoolean("dfs.nnc.master", false);
        second = new NameNodeHost(new File(dir, "second"), other);
    }

    @AfterClass
    public static void stop() throws Exception {
        first.shutdown();
        second.shutdown();
        zk.shutdown();
    }

    @Test
    public void masterAndOtherNamenodesAreFoundAndFollowed() throws Exception {
        RLBNamenode nn = new RLBNamenode(ClientProtocol.class, ClientProtocol.versionID, conf);
        nn.init();
        assertEquals(first.address(), "127.0.0.1:" + nn.address().getPort());
        assertNotNull(((ClientProtocol) nn.namenode()).getStats());
        // the master is never handed out as an alternative
        for (int i = 0; i < 3; i++)
            assertEquals(second.address(), "127.0.0.1:" + nn.altAddress().getPort());
        assertNotNull(((ClientProtocol) nn.altNameNode()).getStats());

        zk.zk().setData("/nn/master", second.address().getBytes(), -1);
        for (int i = 0; i < 100 && !second.address().equals("127.0.0.1:" + nn.address().getPort()); i++)
            Thread.sleep(100);
        assertEquals(second.address(), "127.0.0.1:" + nn.address().getPort());
        nn.stop();
    }
}
