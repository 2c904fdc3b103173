package stubs.lfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lenovo.lps.hds.client.ClientFactory;
import com.lenovo.lps.hds.client.ClientInterface;
import com.lenovo.lps.hds.client.LFSOutputStream;
import com.lenovo.lps.hds.client.impl.ClientConfig;
import com.lenovo.lps.hds.client.impl.LFSFileStatus;
import com.lenovo.lps.hds.client.impl.balancer.LoadBalancer;
import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.queue.ImageQueue;
import com.lenovo.lps.hds.shared.queue.QueueStatus;
import com.lenovo.lps.hds.shared.security.ArithmeticLibrary;
import com.lenovo.lps.hds.shared.security.IArithmetic;
import com.lenovo.lps.hds.shared.util.IOUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.hadoop.hdfs.DFSClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's jobs through ClientFactory, against HDFS and ZooKeeper in this process and the
 * image-queue and thumbnail stand-ins.
 */
public class ClientJobsTest {

    private static File dir;
    private static LfsHosts hosts;
    private static ClientInterface client;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("lfs").toFile();
        hosts = LfsExample.start(dir, "c1", "c2");
        client = ClientFactory.getInstance();
    }

    @AfterClass
    public static void stop() throws Exception {
        hosts.shutdown();
    }

    private static String write(String path, String text) throws Exception {
        LFSOutputStream out = client.put(path, "demo", true);
        out.write(text.getBytes());
        out.close();
        return out.getFileRealPath();
    }

    private static String read(String path) throws Exception {
        return new String(IOUtils.readFully(client.get(path), 0, true));
    }

    @Test
    public void uploadEachFormAndAppend() throws Exception {
        String path = write("/up/a.txt", "abc");
        assertEquals("/demo@c1/up/a.txt", path);
        LFSOutputStream more = client.append(path);
        more.write("def".getBytes());
        more.close();
        assertEquals("abcdef", read(path));

        File local = new File(dir, "local.txt");
        Files.write(local.toPath(), "from file".getBytes());
        assertEquals("from file", read(client.put(local.getPath(), "/up/b.txt", "demo", true)));
        assertEquals("from stream",
                read(client.put(new ByteArrayInputStream("from stream".getBytes()), "/up/c.txt", "demo", true)));
        assertEquals("/demo@c1/up/dir", client.mkdir("/up/dir", "demo"));

        // the size is given in MB and is set against the users' byte limits (10 MB here)
        LFSOutputStream sized = client.put("/up/d.txt", 10, true);
        sized.close();
        assertEquals("/demo@c1/up/d.txt", sized.getFileRealPath());
        try {
            client.put("/up/e.txt", 11, true);
            fail();
        } catch (HadesException e) {
            assertEquals(70040, e.getErrorCode());
        }
    }

    @Test
    public void readEachForm() throws Exception {
        String path = write("/read/a.txt", "content");
        assertTrue(client.exists(path));
        assertFalse(client.exists("/demo@c1/read/none.txt"));
        assertEquals(7, client.view(path).getLength());
        LFSFileStatus[] list = client.list("/demo@c1/read");
        assertEquals(1, list.length);
        assertEquals(path, list[0].getPath());
        File local = new File(dir, "read.txt");
        client.get(path, local.getPath());
        assertEquals("content", new String(Files.readAllBytes(local.toPath())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.get(path, out);
        assertEquals("content", out.toString());
    }

    @Test
    public void deleteToTrashAndRecover() throws Exception {
        String path = write("/trash/a.txt", "keep me");
        client.delete(path);
        assertFalse(client.exists(path));
        LFSFileStatus[] trash = client.listTrash(path);
        assertEquals(1, trash.length);
        assertEquals(path, trash[0].getPath());
        assertTrue(client.recovery(path));
        assertEquals("keep me", read(path));
        assertEquals(0, client.listTrash("/demo@c1/trash").length);
    }

    @Test
    public void signedPathsTakeTheKeySetForTheSite() throws Exception {
        String withDefaultKey = ArithmeticLibrary.getArithmetic("03").encode("/a.txt");
        URL[] classes = { IArithmetic.class.getProtectionDomain().getCodeSource().getLocation(),
                Base64.class.getProtectionDomain().getCodeSource().getLocation() };
        System.setProperty("lfs.arithmetic.key", "SITEKEY1");
        try (URLClassLoader site = new URLClassLoader(classes, null)) {
            Object aes = site.loadClass(ArithmeticLibrary.class.getName()).getMethod("getArithmetic", String.class).invoke(null, "03");
            assertNotEquals(withDefaultKey, site.loadClass(IArithmetic.class.getName()).getMethod("encode", String.class).invoke(aes, "/a.txt"));
        } finally {
            System.clearProperty("lfs.arithmetic.key");
        }
    }

    @Test
    public void readThroughSignedPathOfEachType() throws Exception {
        String path = write("/token/a.txt", "secret");
        for (String type : new String[] { "01", "02", "03", "04" })
            assertEquals(type, "secret", read(client.buildPath(path, type, System.currentTimeMillis() + 60000, 3, 1)));
        try {
            client.get(client.buildPath(path, "01", System.currentTimeMillis() - 1000, 3, 1));
            fail();
        } catch (HadesException e) {
            assertEquals(70161, e.getErrorCode());
        }
        try {
            client.get("*09*abc");
            fail();
        } catch (HadesException e) {
            assertEquals(70010, e.getErrorCode());
        }
    }

    @Test
    public void putImageQueuesJobAndThumbnailIsMade() throws Exception {
        ImageQueue.Image spec = new ImageQueue.Image();
        spec.setWidth(40);
        spec.setHeight(30);
        String path = client.putImage(LfsExample.png(200, 100), "/img/b.png", "demo", true, spec);
        String queue = hosts.zk().getChildren("/Queues", false).get(0);
        ImageQueue.ImagePack job = ImageQueue.getQueue(queue, true).getImage();
        assertEquals(path, job.getPath());
        assertEquals("demo", job.getUserName());
        assertEquals(40, job.getImages()[0].getWidth());

        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(client.abbrimg(path, spec)));
        assertEquals(40, thumb.getWidth());
        assertEquals(30, thumb.getHeight());
        spec.setWidth(5000);
        try {
            client.abbrimg(path, spec);
            fail();
        } catch (HadesException e) {
            assertEquals(70130, e.getErrorCode());
        }
    }

    @Test
    public void imageQueueClientReadsWhatWasPut() throws Exception {
        QueueServer server = new QueueServer();
        ImageQueue queue = ImageQueue.getQueue(server.address(), true);
        ImageQueue.Image big = new ImageQueue.Image();
        big.setWidth(300);
        queue.putImage("/demo@c1/1.png", "demo", new ImageQueue.Image(), big);
        queue.putImage("/demo@c1/2.png", "demo");
        assertEquals(2, queue.getLastPos());
        QueueStatus status = queue.getStatus();
        assertEquals(2, status.unreadNumber);
        assertEquals(2, status.putPosition);
        ImageQueue.ImagePack first = queue.getImage();
        assertEquals("/demo@c1/1.png", first.getPath());
        assertEquals(300, first.getImages()[1].getWidth());
        assertEquals(0, queue.getImageAt(2).getImages().length);
        assertEquals(1, queue.getStatus().getPosition);
        assertTrue(queue.setMaxNumber(10));
        assertTrue(queue.reset());
        try {
            queue.getImage();
            fail();
        } catch (java.io.IOException empty) {
        }
        server.stop();
    }

    @Test
    public void configFromZooKeeperIsReloaded() throws Exception {
        try {
            client.put("/late.txt", "late", true);
            fail();
        } catch (HadesException e) {
            assertEquals(70023, e.getErrorCode());
        }
        ClientConfig config = hosts.config("example", LfsHosts.user("demo", 7, 10 << 20, "c1"),
                LfsHosts.user("late", 7, 1 << 20, "c2"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        config.write(new DataOutputStream(bytes));
        hosts.zk().setData("/configs/example", bytes.toByteArray(), -1);
        for (int i = 0; i < 100; i++) {
            try {
                LFSOutputStream out = client.put("/late.txt", "late", true);
                out.close();
                assertEquals("/late@c2/late.txt", out.getFileRealPath());
                // the new config is also saved over the local client.config
                ClientConfig saved = new ClientConfig();
                saved.readFields(new java.io.DataInputStream(new java.io.FileInputStream(new File(dir, "client.config"))));
                assertTrue(saved.getUserInfo().containsKey("late"));
                return;
            } catch (HadesException e) {
                Thread.sleep(100);
            }
        }
        fail("config not reloaded");
    }

    @Test
    public void balancerMovesUserToLessLoadedCluster() throws Exception {
        UserInfo user = LfsHosts.user("lb", 7, 1 << 20, "c1", "c2");
        Map<String, UserInfo> users = new HashMap<String, UserInfo>();
        users.put("lb", user);
        Map<String, DFSClient> fsCache = new HashMap<String, DFSClient>();
        LoadBalancer balancer = new LoadBalancer(fsCache, users, hosts.config("lb").getConfigMap());
        assertEquals("c1", balancer.getCluster(null, "lb"));
        java.io.OutputStream out = fsCache.get("c1").create("/lb@c1/big", true);
        out.write(new byte[1000]);
        out.close();
        balancer.run();
        assertEquals("c2", balancer.getCluster(null, "lb"));

        out = fsCache.get("c2").create("/lb@c2/bigger", true);
        out.write(new byte[2000]);
        out.close();
        balancer.run();
        assertEquals("c1", balancer.getCluster(null, "lb"));
    }

    @Test
    public void balancerKeepsUserOffClusterWithoutClient() throws Exception {
        UserInfo user = LfsHosts.user("lb2", 7, 1 << 20, "c1", "c2");
        Map<String, UserInfo> users = new HashMap<String, UserInfo>();
        users.put("lb2", user);
        Map<String, DFSClient> fsCache = new HashMap<String, DFSClient>();
        LoadBalancer balancer = new LoadBalancer(fsCache, users, hosts.config("lb2").getConfigMap());
        java.io.OutputStream out = fsCache.get("c1").create("/lb2@c1/big", true);
        out.write(new byte[1000]);
        out.close();
        // c2's client is gone, so c2 can't serve the user
        fsCache.remove("c2").close();
        balancer.run();
        assertEquals("c1", balancer.getCluster(null, "lb2"));
    }
}
