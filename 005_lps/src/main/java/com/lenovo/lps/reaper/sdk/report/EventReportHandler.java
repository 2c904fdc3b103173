/*
 * Batches analytics events into one text report and sends it by HTTP POST, returning how many
 * events were sent. postEvents filters the events, groups their indexes by app version and
 * channel, then has buildReportBody write a device header line followed by a group header line and
 * event lines for each group. postReport then optionally deflates, encrypts and checksums the
 * bytes, picks one of four endpoints, and records an outcome code with ReportStats. The report
 * buffer and CRC32 are static and shared by every instance, while the HttpPost, its params, the
 * group map and the IP-fallback state belong to one instance and carry over between calls.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.session.SessionRecord;
import com.lenovo.lps.reaper.sdk.analytics.ReportStats;
import com.lenovo.lps.reaper.sdk.analytics.ReportTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.DesEncryptor;
import com.lenovo.lps.reaper.sdk.util.ReaperIOException;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class EventReportHandler {

    /**
     * Shared text buffer for the report. postEvents and buildReportBody both empty it before
     * writing, so nothing is left over from an earlier call.
     */
    private final static StringBuilder reportBuilder = new StringBuilder(4096);
    
    /**
     * Allows zero retries and does not resend requests that were already sent, so each report is
     * attempted once per call.
     */
    private final static DefaultHttpRequestRetryHandler retryHandler = 
        new DefaultHttpRequestRetryHandler(0, false);
    
    private final static CRC32 crc32 = new CRC32();
    
    /**
     * Built lazily by initRequest and reused by every later call, so headers set on one post stay
     * on the request for the next one.
     */
    private HttpPost post = null;
    
    private HttpParams params = null;
    
    /**
     * Time in milliseconds of the last switch to the backup address. It is null until the first
     * switch.
     */
    private Long lastUnknownHostTime;
    
    
    /**
     * Set by processUnknownHostException and cleared as soon as any HTTP response arrives. While
     * set, the non-session paths use the backup URIs.
     */
    private boolean useIpAddress = false;
    
    /**
     * Maps an "versionName|versionCode|channel" key to the list of indexes into the current events
     * array. addToGroup fills it and buildReportBody reads it.
     */
    private HashMap eventGroups = new HashMap();  
    
    public int postEvents(Event[] events) {
        // Same as the two-argument form with no session, so every event is included and the
        // non-session endpoints are used.
        return postEvents(events, null);
    }
    
    
    
    /**
     * Returns -1 for a null array, events.length on success and 0 when anything throws. Failures
     * are not rethrown: ReportTracker.advance records them, and success calls reset.
     */
    public int postEvents(Event[] events, SessionRecord sessionRecord) {
        Logger2.debug("EventReportHandler", "in postEvents");
        if(events == null ) {
            return -1;
        }
        try {
            Logger.info(events.length + " event(s) is(are) reporting");
            clearGroups();
            reportBuilder.delete(0, reportBuilder.length());
            boolean needCompress = ServerConfigStorage.getInstance().isSendRateAllowed(events.length);
            int count = 0;
            final String nowStr = String.valueOf(System.currentTimeMillis());
            for(int index = 0; index < events.length; index++) {
                Event event = events[index];
                // With no session, every event is included. With a session of size 0, events in
                // the "__PAGEVIEW__" category are dropped. With size 1, only those events are
                // kept. Any other size keeps all events. A null category with a session throws,
                // and the whole call returns 0.
                if(sessionRecord == null || 
                        (sessionRecord.getSize() != 0 || !event.getCategory().equals("__PAGEVIEW__")) && 
                        (sessionRecord.getSize() != 1 || event.getCategory().equals("__PAGEVIEW__"))) {
                    
                    addToGroup(index, event);
                    ReportStats.getInstance().putSpecialFlag(event, nowStr);
                    count++;
                } 
            }
            // The returned string is the whole report, header included. That is why the log line
            // below reports the full buffer length rather than only the events.
            String headerStr = buildReportBody(events, sessionRecord);
            Logger2.info("EventReportHandler", headerStr);
            Logger2.info("EventReportHandler", "events length: " + reportBuilder.length());
            // Session reports holding two or more events are always compressed, whatever the
            // send-rate check decided.
            if (sessionRecord != null && count > 1) {
                needCompress = true;
            }
            
            ReportStats.getInstance().startAnalysis(count, NetworkState.getNetworkType(), nowStr);
            postReport(headerStr.getBytes("UTF-8"), needCompress, sessionRecord);
            Logger2.info("EventReportHandler", "post finished.");
            Logger.info(events.length + " event(s) report success");
            ReportTracker.getInstance().reset();
            return events.length;
        } catch (Exception e) {
            Logger2.error("EventReportHandler", "Exception when post events. " + e.getMessage(), e);
            Logger.warn(events.length + " event(s) report fail" + ": " + e.getMessage());
            ReportTracker.getInstance().advance();
            return 0;
        } 
    }
    
    
    /**
     * Sends the bytes to one of four endpoints, chosen by compression and by whether the session
     * is enabled. It returns normally only on HTTP 200. Every other outcome is recorded with
     * ReportStats.endAnalysis and then thrown.
     */
    private void postReport(byte[] data, boolean needCompress, SessionRecord sessionRecord) throws Exception {
        if(data == null || data.length == 0) {
            return;
        }
        
        Logger2.info("EventReportHandler", "reportWithIP: " + useIpAddress);
        initRequest();
        
        byte[] bodyBytes = null;
        
        ByteArrayEntity entity = null;
        
        ConfigManager configManager = ConfigManager.getInstance();
        
        if (needCompress) {
            bodyBytes = Utils.deflate(data);
            // Enabled sessions post the deflated bytes as they are, using the session label as
            // appKey. No encryption, checksum or APPTOKEN header is added on this path.
            if(sessionRecord != null && sessionRecord.isEnabled()) {
                post.setURI(URI.create("http://stats.example/reaper/server/gameCompress?appKey=" + sessionRecord.getLabel()));
                entity = new ByteArrayEntity(bodyBytes);    
            } else {
                byte[] reportbbytes = bodyBytes;
                if (configManager.isEvcryption()) {
                    // Index 0 of the pair is the DES key and index 1 travels in the keypreHead
                    // header. Removing the header first keeps exactly one copy on the reused post.
                    String[] keyStr = DesEncryptor.createTimestampPair();
                    reportbbytes = DesEncryptor.desEncrypt(reportbbytes, keyStr[0].getBytes("UTF-8"));
                    post.removeHeaders("keypreHead");
                    post.addHeader("keypreHead", keyStr[1]);
                }
                // The checksum is computed over the bytes actually sent, meaning after any
                // encryption. reset is needed because the CRC32 instance is static and accumulates
                // between updates.
                crc32.reset();
                crc32.update(reportbbytes);
                post.removeHeaders("");
                post.addHeader("", "" + crc32.getValue());
                entity = new ByteArrayEntity(reportbbytes);
                
                post.setURI(useIpAddress ? configManager.getBackupPostUri() : configManager.getPostUri()); 
                
                post.removeHeaders("APPTOKEN");
                post.addHeader("APPTOKEN", ConfigManager.getInstance().getAppToken());
            }
        } else {
            // The uncompressed paths mirror the compressed ones but use the report URIs instead of
            // the post URIs, and they do not touch the APPTOKEN header.
            Logger2.info("EventReportHandler", "no compress: " + data.length);
            if (sessionRecord != null && sessionRecord.isEnabled()) {
                post.setURI(URI.create("http://stats.example/reaper/server/game?appKey=" + sessionRecord.getLabel()));
                entity = new ByteArrayEntity(data); 
            } else {
                byte[] reportbbytes = data;
                if (configManager.isEvcryption()) {
                    String[] keyStr = DesEncryptor.createTimestampPair();
                    reportbbytes = DesEncryptor.desEncrypt(reportbbytes, keyStr[0].getBytes("UTF-8"));
                    post.removeHeaders("keypreHead");
                    post.addHeader("keypreHead", keyStr[1]);
                }
                crc32.reset();
                crc32.update(reportbbytes);
                post.removeHeaders("");
                post.addHeader("", "" + crc32.getValue());
                post.setURI(useIpAddress ? configManager.getBackupReportUri() : configManager.getReportUri());
                entity = new ByteArrayEntity(reportbbytes);
            }
        }
        entity.setContentType("binary/octet-stream");
        post.setEntity(entity);
        // A new client is created for each send and shut down in the finally block. The params
        // from initRequest supply its timeouts.
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            Logger2.info("EventReportHandler", post.getURI().toString());
            client.setHttpRequestRetryHandler(retryHandler);
            HttpResponse r = client.execute(post);
            // Any response, even one that is not 200, proves the current host resolves, so the
            // next send goes back to the primary URI.
            useIpAddress = false;
            // The real HTTP status is recorded before the 200 check. The ReaperIOException thrown
            // for other statuses is only rewrapped below, so it is not recorded a second time.
            ReportStats.getInstance().endAnalysis(r.getStatusLine().getStatusCode());
            if (r.getStatusLine().getStatusCode() != 200) {
                throw new ReaperIOException("response is not ok!");
            } 
        } catch (ClientProtocolException e) {
            ReportStats.getInstance().endAnalysis(600);
            throw e;
        } catch (ConnectTimeoutException e) {
            ReportStats.getInstance().endAnalysis(601);
            throw e;
        } catch (SocketTimeoutException e) {
            ReportStats.getInstance().endAnalysis(602);
            throw e;
        } catch (UnknownHostException e) {
            // A lookup failure that happens while already on the backup URI does not trigger
            // another switch.
            if (!useIpAddress) {
                processUnknownHostException(post.getURI().getHost());
            }
            ReportStats.getInstance().endAnalysis(603);
            throw e;
        } catch (ReaperIOException e) {
            throw new ReaperIOException(e);
        } catch (InterruptedIOException e) {
            ReportStats.getInstance().endAnalysis(606);
            throw e;
        } catch (NoHttpResponseException e) {
            ReportStats.getInstance().endAnalysis(605);
            throw e;
        } catch (IOException e) {
            ReportStats.getInstance().setTag(e.getClass()
                    .getName());
            ReportStats.getInstance().endAnalysis(604);
            ReportStats.getInstance().clearTag();
            throw e;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Runs once per instance. The timeouts are read only when params is first built, so later
     * changes to getMaxAppCount do not affect this handler. The connect timeout is 1000 * 5 * 60 =
     * 300000 ms, or five minutes.
     */
    private void initRequest() {
        if (params == null) {
            params = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(params
                    , ServerConfigStorage.getInstance().getMaxAppCount());
            HttpConnectionParams.setConnectionTimeout(params
                    , 1000 * 5 * 60);
        }
        if (post == null) {
            post = new HttpPost();
            post.addHeader("Connection", "close");
        }
    }
    
    private void processUnknownHostException(String hostname) {
        
        if(hostname == null || hostname.length() == 0) {
            return;
        }
        Logger2.info("EventReportHandler", "processUnknownHostException.");
        try {
            if (NetworkState.isNetworkAvailable()) {
                // If this lookup throws, the catch below logs the error and the switch to the
                // backup address is skipped.
                InetAddress.getByName("");
                // switch to the IP address at most once per minute
                if (lastUnknownHostTime == null
                        || System.currentTimeMillis() - lastUnknownHostTime > 60000L) {
                    AnalyticsTracker.getInstance().trackDomainDetectEvent(hostname);
                    lastUnknownHostTime = System.currentTimeMillis();
                    useIpAddress = true;
                }
            }
        } catch (IOException e) {
            Logger2.error("EventReportHandler", "Exception when processUnknownHostException", e);
        }
    }
    
    /**
     * Groups come out in HashMap iteration order, which is not defined. Events within a group keep
     * their original array order because addToGroup appends indexes in ascending order.
     */
    private String buildReportBody(Event[] events, SessionRecord sessionRecord) throws Exception {
        reportBuilder.delete(0, reportBuilder.length());
        reportBuilder.append(buildHeader(sessionRecord));
        reportBuilder.append("\n");
        Iterator it = eventGroups.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            //build header
            reportBuilder.append(buildGroupHeader(entry, sessionRecord, events));
            reportBuilder.append("\n");
            //build events
            List indexs = (List) entry.getValue();
            Iterator itt = indexs.iterator();
            while(itt.hasNext()) {
                Integer index = (Integer) itt.next();
                reportBuilder.append(buildEventLine(events[index.intValue()]));
                reportBuilder.append("\n");
            }
        }
        return reportBuilder.toString();
    }
    
    /**
     * Throws when the app token is null, which makes postEvents return 0. The header has 18 fields
     * in a fixed order, and Locale.CHINA fixes how numbers are formatted.
     */
    private String buildHeader(SessionRecord sessionRecord) throws Exception {
        //format request header
        ConfigManager configManager = ConfigManager.getInstance();
        
        String appToken = configManager.getAppToken();
        if(appToken == null) {
            throw new Exception("applicationToken is error.");
        }
        
        String version = configManager.getSdkVersion();
        
        // A session replaces the token with its label. If the session is enabled, the SDK version
        // also gets "_" plus the session extra, for example "3.0" with extra "g1" becomes
        // "3.0_g1".
        if(sessionRecord != null) {
            appToken = sessionRecord.getLabel();
            if (sessionRecord.isEnabled()) {
                version += "_" +  sessionRecord.getExtra();
            }
        }

        // When the switch is off, the seven identity fields below are sent as empty strings, so
        // the field count and positions stay the same.
        boolean isEncrypt = ServerConfigStorage.getInstance().isAppSwitchOn();
        return String.format(Locale.CHINA, ""
            , "HLog"  //1
            , version  //2
            , configManager.getLocalDeviceIdType()
            , configManager.getLocalDeviceId()
            , appToken  //5
            , configManager.getOsVersion()
            , isEncrypt ? configManager.getLanguage() : ""
            , isEncrypt ? configManager.getCountry() : ""
            , configManager.getModel()
            , configManager.getManufacturer()
            , configManager.getScreenResolution()
            , isEncrypt ? configManager.getMeidHash() : ""
            , isEncrypt ? configManager.getMacAddress() : ""
            , isEncrypt ? configManager.getDeviceId() : ""
            , isEncrypt ? configManager.getSubscriberId() : ""
            , isEncrypt ? configManager.getSerialNumber() : ""
            , configManager.getDeviceInfoField7()
            , configManager.getEmmcCid()
        );
    }
    
    /**
     * All indexes in a group share one version name, code and channel, because addToGroup keys on
     * exactly those values. That is why the first event is enough to describe the group.
     */
    private String buildGroupHeader(Map.Entry entry, 
            SessionRecord sessionRecord, Event[] events) throws Exception {
        ConfigManager configManager = ConfigManager.getInstance();
        if(entry == null) {
            throw new Exception("event group error.");
        }
        List indexs = (List) entry.getValue();
        // addToGroup never stores an empty list, so these errors only fire if the map was filled
        // some other way.
        if(indexs == null || indexs.isEmpty()) {
            throw new Exception("event group error too.");
        }
        Integer index = (Integer) indexs.get(0);
        Event event = events[index.intValue()];
        String bVersionName = event.getAppVersionName();
        int bVersionCode = event.getAppVersionCode();
        String bChannel = event.getAppChannel();
        // A session overrides all three values. The channel becomes the session host when enabled,
        // and the app token otherwise.
        if(sessionRecord != null) {
            bVersionName = sessionRecord.getKind();
            bVersionCode = sessionRecord.getCount();
            if (sessionRecord.isEnabled()) {
                bChannel = sessionRecord.getHost();
            } else {
                bChannel = configManager.getAppToken();
            }
        }
        
        return String.format(Locale.CHINA, 
                "", 
                bVersionName, //1
                bVersionCode, //2
                bChannel//3
                );
    }
    
    /**
     * Produces 26 fields per event. Text fields are URL-encoded before formatting.
     */
    private String buildEventLine(Event event) {
        //format event line
        //timestamp, netstatus ,log_type of event
        int i = 1;
        // The random value and session ID are read once, because each one is used both as a field
        // and in the check value.
        final int randomInt = event.getRandomVal();
        final int sessionId = event.getSessionId();
        return String.format(Locale.CHINA, 
                "", 
                randomInt, //1
                event.getLogType(), //2
                event.getTimestampEvent(), //3
                event.getNetworkStatus(),
                Utils.urlEncode(event.getUserIdClass()),
                Utils.urlEncode(event.getUserId()),
                Utils.urlEncode(event.getCategory()),
                Utils.urlEncode(event.getAction()),
                Utils.urlEncode(event.getLabel()),
                event.getValue(),
                Utils.urlEncode(event.getParamName(i)),
                Utils.urlEncode(event.getParamValue(i++)),
                Utils.urlEncode(event.getParamName(i)),
                Utils.urlEncode(event.getParamValue(i++)),
                Utils.urlEncode(event.getParamName(i)),
                Utils.urlEncode(event.getParamValue(i++)),
                Utils.urlEncode(event.getParamName(i)),
                Utils.urlEncode(event.getParamValue(i++)),
                Utils.urlEncode(event.getParamName(i)),
                Utils.urlEncode(event.getParamValue(i++)),
                sessionId,
                event.getVisits(),
                (randomInt ^ sessionId ^ 0x132df79),//check
                event.getNetSubType(),
                event.getExtraParamsWithString()
                );
    }
    
    /**
     * For example, version "2.1", code 21 and channel "store" give the key "2.1|21|store". A null
     * name or channel appears as "null" in the key.
     */
    private void addToGroup(int index, Event event) {
        List indexs;
        StringBuilder keyB = new StringBuilder();
        keyB.append(event.getAppVersionName()).append("|")
            .append(event.getAppVersionCode()).append("|").append(event.getAppChannel());
        String key = keyB.toString();
        // A key that is present but maps to null gets a fresh list, so the add below never hits
        // null.
        if(eventGroups.containsKey(key)) {
            indexs = (List) eventGroups.get(key);
            if(indexs == null) {
                indexs = new ArrayList();
                eventGroups.put(key, indexs);
            }
        } else {
            indexs = new ArrayList();
            eventGroups.put(key, indexs);
        }
        indexs.add(Integer.valueOf(index));
    }
    
    /**
     * Called at the start of each postEvents call so that indexes from an earlier events array
     * never point into the current one.
     */
    private void clearGroups() {
        
        Iterator it = eventGroups.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            List indexs = (List) entry.getValue();
            if(indexs != null) {
                indexs.clear();
            }
        }
        eventGroups.clear();
    }
}
