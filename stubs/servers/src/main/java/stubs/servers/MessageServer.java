/*
 * Runs an HTTP register endpoint beside a WebSocket server on a free loopback port, and the
 * constructor waits up to about two seconds for that port. Register requests with actId 106 get
 * the socket's address. Every socket text is recorded and, while acking is on, sent back with ack
 * 1. The push method sends type-1 messages to all connected clients.
 */
package stubs.servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud message service that 002_com's message SDK (com.veltefen.messagesdk)
 * calls: the register (auth) endpoint answers with this machine's web socket, and the web socket
 * acknowledges each message it gets (ack 1, same mid) and pushes the test's messages (type 1).
 */
public final class MessageServer extends StubHttp {
    private final Gson gson = new Gson();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Sockets sockets;
    private volatile boolean acking = true;

    public MessageServer() throws Exception {
        super();
        sockets = new Sockets();
        sockets.start();
        for (int i = 0; i < 100 && sockets.getPort() <= 0; i++) {
            Thread.sleep(20);
        }
    }

    /** Texts the web socket received. */
    public List<String> received() {
        return received;
    }

    /** Whether sent messages get their ack (off: the client resends and gives up). */
    public void setAcking(boolean acking) {
        this.acking = acking;
    }

    /** Pushes a message to every connected client. */
    public void push(String mid, String payload) {
        JsonObject message = new JsonObject();
        message.addProperty("mid", mid);
        message.addProperty("payload", payload);
        message.addProperty("type", 1);
        message.addProperty("ack", 0);
        for (WebSocket socket : sockets.getConnections()) {
            socket.send(message.toString());
        }
    }

    public int connections() {
        return sockets.getConnections().size();
    }

    @Override
    public void stop() {
        super.stop();
        try {
            sockets.stop();
        } catch (Exception e) {
            // closing anyway
        }
    }

    @Override
    Reply answer(String method, String path, Map<String, String> p, String body, HttpExchange ex) {
        JsonObject request = gson.fromJson(body, JsonObject.class);
        if (request == null || !request.has("data") || request.getAsJsonObject("action").get("actId").getAsInt() != 106) {
            return json(200, "{\"code\":1}");
        }
        return json(200, "{\"code\":0,\"data\":{\"msgServInfo\":{\"serverIp\":\"127.0.0.1\",\"serverPort\":\""
                + sockets.getPort() + "\"},\"sign\":\"s-" + request.getAsJsonObject("data").get("cid").getAsString() + "\"}}");
    }

    private final class Sockets extends WebSocketServer {
        Sockets() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received.add(message);
            JsonObject m = gson.fromJson(message, JsonObject.class);
            if (acking && m.has("mid")) {
                m.addProperty("ack", 1);
                conn.send(m.toString());
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }
}
