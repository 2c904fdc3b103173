package stubs.lfs;

import com.lenovo.lps.hds.client.ClientFactory;
import com.lenovo.lps.hds.client.ClientInterface;
import com.lenovo.lps.hds.client.LFSOutputStream;
import com.lenovo.lps.hds.client.impl.ClientConfig;
import com.lenovo.lps.hds.client.impl.LFSFileStatus;
import com.lenovo.lps.hds.shared.queue.ImageQueue;
import com.lenovo.lps.hds.shared.util.IOUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.hadoop.fs.FileSystem;
import org.apache.zookeeper.CreateMode;

/**
 * Example of the LFS file-store client: starts the hosts on this machine (HDFS, ZooKeeper, the
 * image queue and the thumbnail server), writes a client.config and uses the client that
 * ClientFactory gives.
 */
public class LfsExample {

    /**
     * The hosts of the example: cluster "c1", user "demo" (read, write, delete; 10 MB), the queue
     * and thumbnail servers listed in ZooKeeper, and hds.cert.path set to the written config.
     */
    public static LfsHosts start(File dir, String... clusters) throws Exception {
        LfsHosts hosts = new LfsHosts(dir, clusters);
        ClientConfig config = hosts.config("example", LfsHosts.user("demo", 7, 10 << 20, clusters[0]));
        File file = LfsHosts.write(config, new File(dir, "client.config"));
        hosts.create("/configs/example", Files.readAllBytes(file.toPath()), CreateMode.PERSISTENT);
        Map<String, FileSystem> fs = new HashMap<String, FileSystem>();
        for (String name : clusters)
            fs.put(name, hosts.clusters.get(name).getFileSystem());
        hosts.create("/Queues/" + new QueueServer().address(), null, CreateMode.EPHEMERAL);
        hosts.create("/Thumbnails/" + new ThumbnailServer(config, fs).address(), null, CreateMode.EPHEMERAL);
        System.setProperty("hds.cert.path", file.getPath());
        return hosts;
    }

    public static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.RED.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("lfs").toFile();
        LfsHosts hosts = start(dir, "c1");
        ClientInterface client = ClientFactory.getInstance();

        LFSOutputStream out = client.put("/docs/hello.txt", "demo", true);
        out.write("hello LFS".getBytes());
        out.close();
        String path = out.getFileRealPath();
        System.out.println("put    " + path);
        System.out.println("get    " + new String(IOUtils.readFully(client.get(path), 0, true)));
        for (LFSFileStatus status : client.list(path.substring(0, path.lastIndexOf('/'))))
            System.out.println("list   " + status);
        String token = client.buildPath(path, "04", System.currentTimeMillis() + 60000, 3, 1);
        System.out.println("token  " + token + " -> " + new String(IOUtils.readFully(client.get(token), 0, true)));
        String image = client.putImage(png(200, 100), "/img/a.png", "demo", true, new ImageQueue.Image());
        System.out.println("image  " + image);
        byte[] thumb = client.abbrimg(image, new ImageQueue.Image());
        System.out.println("thumb  " + thumb.length + " bytes, " + ImageIO.read(new java.io.ByteArrayInputStream(thumb)).getWidth() + " wide");
        client.delete(path);
        System.out.println("trash  " + client.listTrash(path).length + " file, exists " + client.exists(path));
        client.recovery(path);
        System.out.println("back   exists " + client.exists(path));
        hosts.shutdown();
        System.exit(0);
    }
}
