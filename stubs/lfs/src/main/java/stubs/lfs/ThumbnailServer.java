/*
 * Stand-in for the thumbnail server on 127.0.0.1: GET /<path>?op=abbrimg&lcsid&sign&width&height
 * checks the user's signature, reads the image from its cluster and answers the thumbnail that
 * the project's GmResizeProcess makes with GraphicsMagick (gm).
 */
package stubs.lfs;

import com.lenovo.lps.hds.client.impl.ClientConfig;
import com.lenovo.lps.hds.client.impl.InnerPath;
import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.image.GmResizeProcess;
import com.lenovo.lps.hds.shared.security.BaseArithmetic;
import com.lenovo.lps.hds.shared.util.IOUtils;
import com.lenovo.lps.hds.shared.util.ImageUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class ThumbnailServer implements HttpHandler {

    private final ClientConfig config;
    private final Map<String, FileSystem> clusters;
    private final HttpServer server;

    public ThumbnailServer(ClientConfig config, Map<String, FileSystem> clusters) throws IOException {
        this.config = config;
        this.clusters = clusters;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        try {
            body = thumbnail(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
        } catch (Exception e) {
            code = 400;
            body = String.valueOf(e.getMessage()).getBytes("UTF-8");
        }
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] thumbnail(String path, String query) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (!"abbrimg".equals(q.get("op")))
            throw new Exception("Bad request!");
        InnerPath inner = InnerPath.parse(path);
        UserInfo user = inner == null ? null : config.getUserInfo().get(inner.getUserName());
        if (user == null || !user.getLcsID().equals(q.get("lcsid")))
            throw new Exception("Unknown user");
        String sign = BaseArithmetic.makeSign(path + "|" + q.get("width") + "|" + q.get("height"), user.getLcsKey());
        if (!sign.equals(q.get("sign")))
            throw new Exception("Bad sign");
        File src = new File(ImageUtils.getTempPath(path));
        IOUtils.copyBytes(clusters.get(inner.getCluster()).open(new Path(path)), new FileOutputStream(src), 4096, true);
        GmResizeProcess process = new GmResizeProcess();
        process.setPath(path);
        process.phaseParam(path, "W" + q.get("width") + "H" + q.get("height"));
        File thumb = process.process(src, ImageUtils.getFileName(path));
        if (thumb == null)
            throw new Exception("Resize failed");
        try {
            return IOUtils.readFully(new FileInputStream(thumb), 0, true);
        } finally {
            thumb.delete();
        }
    }
}
