/*
 * Client for an HTTP queue server that stores image jobs as text in the single queue named by
 * IMAGE_QUEUE. put sends a POST body and get sends a plain request. Both append the query to
 * prefix and read the whole response body line by line, adding '\n' after each line. The public
 * methods then search that body for marker substrings to decide between success, an empty queue
 * and failure. ImageParser encodes and decodes the jobs, getQueue shares one instance per host,
 * and put stores the server's Pos header in pos for getLastPos.
 */
package com.lenovo.lps.hds.shared.queue;

import com.lenovo.lps.hds.shared.util.ImageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class ImageQueue {
    
    protected String prefix;
    /**
     * Sent as the charset parameter of get and view requests only. Responses are decoded by
     * InputStreamReader with the platform default charset.
     */
    protected String charset = "utf-8";
    private static final String HTTPSQS_PUT_ERROR = "HTTPSQS_PUT_ERROR";
    private static final String HTTPSQS_PUT_END = "HTTPSQS_PUT_END";
    private static final String HTTPSQS_GET_END = "HTTPSQS_GET_END";
    private static final String HTTPSQS_ERROR = "HTTPSQS_ERROR";
    private static final String HTTPSQS_RESET_OK = "HTTPSQS_RESET_OK";
    private static final String HTTPSQS_MAXQUEUE_OK = "HTTPSQS_MAXQUEUE_OK";
    private static final String IMAGE_QUEUE = "Image"; //$NON-NLS-1$
    /**
     * Updated only by put when the response has a Pos header; otherwise it keeps its previous
     * value, which starts at 0.
     */
    private long pos;
    /**
     * Maps each host to its shared instance; it is touched only inside the synchronized getQueue,
     * and entries are never removed.
     */
    private static Map<String, ImageQueue> CACHE = new HashMap<String, ImageQueue>();

    protected ImageQueue(String host) {
        prefix = "http://" + host + "/?";
    }

    /**
     * forceInstance true returns a new instance that is not cached. Otherwise the first call for a
     * host creates and stores one, and later calls return that same object. Because the method is
     * synchronized, concurrent callers for one host share a single instance.
     */
    public static synchronized ImageQueue getQueue(String host, boolean forceInstance) {
        if (forceInstance) {
            return new ImageQueue(host);
        } else {
            ImageQueue client = CACHE.get(host);
            if (client == null) {
                client = new ImageQueue(host);
                CACHE.put(host, client);
            }
            return client;
        }
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST. postData is written with the platform
     * default charset. Any failure, including a non-numeric Pos header from Long.valueOf, is
     * rethrown as "Put data error." with the cause attached. Readers and connections are released
     * in finally.
     */
    private String put(String queueName, String postData) throws Exception {
        if (null == postData || postData.length() == 0) {
            throw new IllegalArgumentException("Don't post empty bytes.");
        }
        HttpURLConnection connection = null;
        OutputStreamWriter osw = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(this.prefix + "opt=put" + "&name=" + queueName);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            osw = new OutputStreamWriter(connection.getOutputStream());
            osw.write(postData);
            osw.flush();

            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            String pos = connection.getHeaderField("Pos");

            if (null != pos) {
                this.pos = Long.valueOf(pos);
            }
        } catch (Exception e) {
            throw new Exception("Put data error.", e);
        } finally {
            if (osw != null) {
                osw.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Only IOException is wrapped as "Cannot connect to server."; a malformed host counts too,
     * because MalformedURLException is an IOException. Other runtime exceptions pass through
     * unchanged.
     */
    private String get(String urlStr) throws Exception {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(this.prefix + urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = "";

            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new Exception("Cannot connect to server.", e);
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sb.toString();
    }

    public long getLastPos() {
        return this.pos;
    }

    /**
     * Returns null when QueueStatus.pattern finds no match in the body. Groups 3 to 8 are parsed
     * as longs into the counters.
     */
    public QueueStatus getStatus() throws Exception {
        String urlStr = "opt=status&name=" + IMAGE_QUEUE;
        String source = get(urlStr);

        Matcher matcher = QueueStatus.pattern.matcher(source);

        if (matcher.find()) {
            QueueStatus status = new QueueStatus();
            status.version = matcher.group(1);
            status.queueName = matcher.group(2);
            status.maxNumber = Long.parseLong(matcher.group(3));
            status.getLap = Long.parseLong(matcher.group(4));
            status.getPosition = Long.parseLong(matcher.group(5));
            status.putLap = Long.parseLong(matcher.group(6));
            status.putPosition = Long.parseLong(matcher.group(7));
            status.unreadNumber = Long.parseLong(matcher.group(8));
            return status;
        }
        return null;
    }

    /**
     * Puts the image description into the image queue.
     * Throws an exception if the queue is full, the put failed or the server reports an error.
     * 
     * @param path
     *            path of the source image
     * @param userName
     *            owner of the image
     * @param img
     *            the images to be made
     * @throws Exception
     */
    public void putImage(String path, String userName, final Image... img) throws Exception {
        // A body that contains none of the three markers counts as success, and getLastPos then
        // gives the position from the Pos header.
        String source = put(IMAGE_QUEUE, ImageParser.write(path, userName, img));

        if (source.contains(HTTPSQS_PUT_END)) {
            throw new Exception("Queue [" + IMAGE_QUEUE + "] fulled.");
        } else if (source.contains(HTTPSQS_PUT_ERROR)) {
            throw new Exception("Put data to queue [" + IMAGE_QUEUE + "] failed.");
        } else if (source.contains(HTTPSQS_ERROR)) {
            throw new Exception("Global error.");
        }
    }

    /**
     * Throws IOException when the queue is empty, whereas getImageAt throws a plain Exception in
     * the same case, so callers catching only IOException see this case only here. Any other body
     * goes to ImageParser.read.
     */
    public ImagePack getImage() throws Exception {
        String urlStr = "opt=get" + "&charset=" + charset + "&name=" + IMAGE_QUEUE;
        String result = get(urlStr);
        if (result.contains(HTTPSQS_GET_END)) {
            throw new IOException("There's no data in queue [" + IMAGE_QUEUE + "].");
        }
        return ImageParser.read(result);
    }

    public ImagePack getImageAt(long pos) throws Exception {
        // Both bounds are inclusive and are checked before any request; pos 0 or 1000000001 is
        // rejected.
        if (pos < 1 || pos > 1000000000) {
            throw new Exception("Pos' out of range[1 - 1000000000].");
        }

        String urlStr = "opt=view" + "&charset=" + charset + "&name="
                + IMAGE_QUEUE + "&pos=" + pos;
        String result = get(urlStr);

        if (result.contains(HTTPSQS_GET_END)) {
            throw new Exception("There's no data in queue [" + IMAGE_QUEUE + "].");
        }
        return ImageParser.read(result);
    }

    public boolean reset() throws Exception {
        String urlStr = "opt=reset&name=" + IMAGE_QUEUE;
        String source = get(urlStr);

        // Returns false on any body without the reset marker; exceptions come only from request
        // failures.
        return source.contains(HTTPSQS_RESET_OK);
    }

    public boolean setMaxNumber(long number) throws Exception {
        // Inclusive range, checked before any request, so 9 is rejected while 10 is sent.
        if (number < 10 || number > 1000000000) {
            throw new Exception("Pos' out of range[10 - 1000000000].");
        }

        String urlStr = "opt=maxqueue&name=" + IMAGE_QUEUE + "&num=" + number;
        String source = get(urlStr);

        return source.contains(HTTPSQS_MAXQUEUE_OK);
    }

    /**
     * Defaults to PNG at 100x100 when no setter is called. Only these three fields are written by
     * ImageParser.write.
     */
    public static class Image {
        private ImageUtils.TYPE type = ImageUtils.TYPE.PNG;
        private int height = 100;
        private int width = 100;
        
        public ImageUtils.TYPE getType() {
            return type;
        }

        public void setType(ImageUtils.TYPE type) {
            this.type = type;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * retryCount is not part of the serialized text, so every pack rebuilt by ImageParser.read
     * starts at 3.
     */
    public static class ImagePack {
        private String path;
        private String userName;
        private int retryCount = 3;
        private Image[] images;
        
        public ImagePack(String fileName, String userName, Image[] images) {
            this.path = fileName;
            this.userName = userName;
            this.images = images;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUserName() {
            return userName;
        }
        
        public void setUserName(String userName) {
            this.userName = userName;
        }
        
        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public Image[] getImages() {
            return images;
        }

        public void setImages(Image[] images) {
            this.images = images;
        }
    }
    
}
