package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Shared part of the stand-ins: an HTTP server on 127.0.0.1 and the request's parameters. */
abstract class StubHttp implements HttpHandler {
    private final HttpServer server;

    StubHttp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** "http://127.0.0.1:port/". */
    public final String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers a request: path without the leading "/", query and form parameters together. */
    abstract Reply answer(String method, String path, Map<String, String> params, String body, HttpExchange ex)
            throws IOException;

    @Override
    public final void handle(HttpExchange ex) throws IOException {
        try {
            String body = read(ex.getRequestBody());
            Map<String, String> params = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("form")) {
                parse(body, params);
            }
            Reply reply = answer(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(1), params, body, ex);
            if (reply == null) {
                reply = new Reply(404, "text/plain", "no such path");
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.bytes);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        Reply(int status, String type, String text) {
            this(status, type, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    static Reply xml(int status, String xml) {
        return new Reply(status, "text/xml;charset=UTF-8", xml);
    }

    static Reply json(int status, String json) {
        return new Reply(status, "application/json;charset=UTF-8", json);
    }

    /** A 4x2 grey PNG (the captcha and ad pictures of the stand-ins). */
    static byte[] png() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, 4, 0, 0, 0, 2, 8, 0, 0, 0, 0});
        byte[] rows = new byte[2 * 5];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (byte) (i % 5 == 0 ? 0 : 0x80);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] buf = new byte[64];
        int n = deflater.deflate(buf);
        byte[] data = new byte[n];
        System.arraycopy(buf, 0, data, 0, n);
        chunk(png, "IDAT", data);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(new BigInteger("1" + String.format("%08x", data.length), 16).toByteArray(), 1, 4);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(new BigInteger("1" + String.format("%08x", crc.getValue()), 16).toByteArray(), 1, 4);
    }
}
