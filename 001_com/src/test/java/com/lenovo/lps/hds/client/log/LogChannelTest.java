package com.lenovo.lps.hds.client.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * The remote API log channel: APILogger sends to the receivers Server (5678) and ServerSec (5679).
 */
public class LogChannelTest {

    private static File start(final Class<?> receiver, int port) throws Exception {
        File dir = Files.createTempDirectory("apilog").toFile();
        Field logpath = receiver.getDeclaredField("logpath");
        logpath.setAccessible(true);
        logpath.set(null, dir.getPath() + "/" + port + "APILog");
        Thread thread = new Thread() {
            public void run() {
                try {
                    receiver.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        return new File(dir, port + "APILog" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
    }

    private static String waitFor(File file, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            String content = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            if (content.contains(text))
                return content;
            Thread.sleep(100);
        }
        fail(text + " not logged");
        return null;
    }

    @Test
    public void apiLoggerSendsToNextReceiverWhenFirstIsDown() throws Exception {
        File log = start(ServerSec.class, 5679);
        // nothing listens on port 1, so the logger moves on to ServerSec
        APILogger.setLogsMap(Arrays.asList("127.0.0.1:1", "127.0.0.1:5679"));
        APILogger.error("upload failed", "demo", new IllegalStateException("disk full"));
        String content = waitFor(log, "disk full");
        assertTrue(content.contains("Client userName:demo"));
        assertTrue(content.contains("Message:upload failed"));
        assertTrue(content.contains("LEVEL:3"));
        // the sender doesn't keep the application's JVM from exiting
        Field sender = APILogger.class.getDeclaredField("se");
        sender.setAccessible(true);
        assertTrue(((Thread) sender.get(null)).isDaemon());
    }

    @Test
    public void serverLogsEventsAndDropsClosedClients() throws Exception {
        File log = start(Server.class, 5678);
        Socket socket = new Socket("127.0.0.1", 5678);
        new com.lenovo.lps.hds.shared.logevent.event.OutPutStreamEvent(socket.getOutputStream())
                .writeEvent(new com.lenovo.lps.hds.shared.logevent.event.Logger(header(), event()));
        socket.close();
        assertTrue(waitFor(log, "No Exception!").contains("Message:hello"));
        for (int i = 0; i < 50 && tasks() > 0; i++)
            Thread.sleep(100);
        assertTrue("reader threads still running", tasks() == 0);
    }

    @Test
    public void eventIsReadFromStreamGivingOneByteAtATime() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        com.lenovo.lps.hds.shared.logevent.event.OutPutStreamEvent out =
                new com.lenovo.lps.hds.shared.logevent.event.OutPutStreamEvent(bytes);
        out.writeEvent(new com.lenovo.lps.hds.shared.logevent.event.Logger(header(), event()));
        out.writeEvent(new com.lenovo.lps.hds.shared.logevent.event.Logger(header(), event()));
        // like a network stream, each read gives at most one byte
        java.io.InputStream slow = new java.io.FilterInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        com.lenovo.lps.hds.shared.logevent.event.InPutStreamEvent in =
                new com.lenovo.lps.hds.shared.logevent.event.InPutStreamEvent(slow);
        for (int i = 0; i < 2; i++) {
            com.lenovo.lps.hds.shared.logevent.event.Logger log = in.readEvent();
            assertEquals("0001", log.getHeader().getProNumber());
            assertEquals("hello", ((com.lenovo.lps.hds.shared.logevent.event.APIEvent) log.getEvent()).getMessage());
        }
    }

    private static int tasks() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof Server.Task && t.isAlive())
                n++;
        return n;
    }

    private static com.lenovo.lps.hds.shared.logevent.event.Header header() {
        com.lenovo.lps.hds.shared.logevent.event.Header h = new com.lenovo.lps.hds.shared.logevent.event.Header();
        h.setProNumber("0001");
        h.setLevel(1);
        h.setType(1);
        h.setCurrentTime(System.currentTimeMillis());
        h.setLength(5);
        return h;
    }

    private static com.lenovo.lps.hds.shared.logevent.event.APIEvent event() {
        com.lenovo.lps.hds.shared.logevent.event.APIEvent e = new com.lenovo.lps.hds.shared.logevent.event.APIEvent();
        e.setUserName("demo");
        e.setMessage("hello");
        return e;
    }
}
