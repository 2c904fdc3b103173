/*
 * Stand-in for the image-queue server (an HTTPSQS-style queue over HTTP) on 127.0.0.1: named
 * queues of text items, with put (POST body), get (next unread), view (item at pos), status,
 * reset and maxqueue. Positions start at 1.
 */
package stubs.lfs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueueServer implements HttpHandler {

    private static class Queue {
        final List<String> items = new ArrayList<String>();
        int read;
        long max = 1000000;
    }

    private final Map<String, Queue> queues = new HashMap<String, Queue>();
    private final HttpServer server;

    public QueueServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * "host:port" as the client's ZooKeeper list (/Queues) names it.
     */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Queue queue = queues.get(q.get("name"));
        if (queue == null) {
            queue = new Queue();
            queues.put(q.get("name"), queue);
        }
        String opt = String.valueOf(q.get("opt"));
        String reply;
        if (opt.equals("put")) {
            String data = read(ex.getRequestBody());
            if (data.length() == 0) {
                reply = "HTTPSQS_PUT_ERROR";
            } else if (queue.items.size() - queue.read >= queue.max) {
                reply = "HTTPSQS_PUT_END";
            } else {
                queue.items.add(data);
                ex.getResponseHeaders().set("Pos", String.valueOf(queue.items.size()));
                reply = "HTTPSQS_PUT_OK";
            }
        } else if (opt.equals("get")) {
            if (queue.read >= queue.items.size()) {
                reply = "HTTPSQS_GET_END";
            } else {
                reply = queue.items.get(queue.read++);
                ex.getResponseHeaders().set("Pos", String.valueOf(queue.read));
            }
        } else if (opt.equals("view")) {
            int pos = Integer.parseInt(q.get("pos"));
            reply = pos >= 1 && pos <= queue.items.size() ? queue.items.get(pos - 1) : "HTTPSQS_GET_END";
        } else if (opt.equals("status")) {
            reply = "HTTP Simple Queue Service v1.7\n------------------------------\nQueue Name: " + q.get("name")
                    + "\nMaximum number of queues: " + queue.max + "\nGet position of queue (1st lap): " + queue.read
                    + "\nPut position of queue (1st lap): " + queue.items.size() + "\nNumber of unread queue: "
                    + (queue.items.size() - queue.read) + "\n";
        } else if (opt.equals("reset")) {
            queue.items.clear();
            queue.read = 0;
            reply = "HTTPSQS_RESET_OK";
        } else if (opt.equals("maxqueue")) {
            queue.max = Long.parseLong(q.get("num"));
            reply = "HTTPSQS_MAXQUEUE_OK";
        } else {
            reply = "HTTPSQS_ERROR";
        }
        byte[] body = reply.getBytes("UTF-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;)
            buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
