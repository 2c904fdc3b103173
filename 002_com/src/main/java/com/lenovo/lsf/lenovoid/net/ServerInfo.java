/*
 * Resolves the base URL for a service id, trying in turn a cached address whose TTL has not run
 * out, a query to a lookup ("lds") server, and a built-in default address per service.
 * queryServerUrl drives the flow: it first settles which lookup host to use, maps the caller's id
 * to a canonical sid and then checks the cache. On a miss it sends an HTTP query and hands the
 * response to parseServerUrl. AccountStore holds all shared state under the keys "lds", sid+"url",
 * sid+"ttl" and sid+"time". The lookup host can be replaced by the first line of a config file
 * owned by a companion package signed with the same certificate as this app.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerInfo {
    private static final String TAG = "ServerInfo";
    /**
     * Uses the "lenovo.lds.server" system property when set, and otherwise the fixed address.
     */
    private static String defLds() {
        return System.getProperty("lenovo.lds.server", "https://lds.service.example/");
    }

    /**
     * Short aliases become canonical ids, for example "pay" becomes "rpay001"; any other value,
     * including canonical ids and null, is returned unchanged.
     */
    private static String getSid(String sid) {
        if ("rwebdsk".equals(sid))
            return "rpbs001";
        if ("rfw0001".equals(sid))
            return "rfus001";
        if ("pay".equals(sid))
            return "rpay001";
        if ("psb".equals(sid))
            return "rpsb001";
        if ("uss".equals(sid))
            return "russ001";
        if ("wth".equals(sid))
            return "rwthr01";
        if ("ropenbbs001".equals(sid))
            return "ropenbbs001";

        return sid;
    }

    /**
     * Last-resort address for each canonical id, with null for ids not listed here; "rapp001" and
     * "ropenbbs001" share one address.
     */
    private static String getDefalutUrl(String sid) {
        if ("rpbs001".equals(sid)) {
            return "http://pbs.service.example/";
        }
        if ("rfus001".equals(sid)) {
            return "http://fus.service.example/";
        }
        if ("rpay001".equals(sid)) {
            return "https://pay.service.example/";
        }
        if ("rpsb001".equals(sid)) {
            return "http://psb.service.example/";
        }
        if ("russ001".equals(sid)) {
            return "https://uss.service.example/";
        }
        if ("russ003".equals(sid)) {
            return "https://uss-us.service.example/";
        }
        if ("rwthr01".equals(sid)) {
            return "http://wth.service.example/";
        }
        if ("rapp001".equals(sid)) {
            return "http://ams.service.example/";
        }
        if ("ropenbbs001".equals(sid)) {
            return "http://ams.service.example/";
        }
        return null;
    }

    public static String queryServerUrl(Context context, String serverId) {
    	// The override is read before the stored host so it can replace that host below.
    	String changeServerAdd = getChangeServerAddress(context);
        String defaultLds = AccountStore.getInstance().getLdsValue(context, "lds");
        // On first use the host is seeded from defLds after the lookup cache is cleared.
        if (defaultLds == null) {
            defaultLds = defLds();
            AccountStore.getInstance().clearLdsCache(context);
            AccountStore.getInstance().putLdsValue(context, "lds", defaultLds);
        }
        // The override is written only when it differs from the stored host, so the cache is not
        // cleared on every call.
        if(changeServerAdd!=null && changeServerAdd.equals(defaultLds) == false) {
        	AccountStore.getInstance().clearLdsCache(context);
        	AccountStore.getInstance().putLdsValue(context, "lds", changeServerAdd);
        }

        String sid = getSid(serverId);
        LenovoLog.debugTagged(TAG, "sid = " + serverId + " serverid = " + sid);
        try {
            // Any failure in the cache check, such as a missing time or ttl making Long.valueOf
            // throw, is caught and falls through to a network query.
            String url = AccountStore.getInstance().getLdsValue(context, sid + "url");
            if (url != null && !"".equals(url)) {
                String time = AccountStore.getInstance().getLdsValue(context, sid + "time");
                String ttl = AccountStore.getInstance().getLdsValue(context, sid + "ttl");

                // The cached address stays valid until its TTL runs out, less a minute of margin
                long end = Long.valueOf(time) + Long.valueOf(ttl) - 60;
                Time nowtime = new Time();
                nowtime.setToNow();
                // Both the stored time and now are in seconds: with time=1000 and ttl=3600,
                // end=4540, so the cached url is used while now is below 4540.
                long now = nowtime.toMillis(false) / 1000;
                if (now < end) {

                    return url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If looking up either device value throws, both are reset to "unknown" so the query
        // parameters stay consistent.
        String did = "unknown";
        String didt = "unknown";
        try {
            didt = DeviceInfo2.getDeviceIdType(context);
            did = DeviceInfo2.getDeviceId(context);
        } catch (Exception e) {
            didt = "unknown";
            did = "unknown";
        }

        String url = null;
        String[] params = new String[] {
            "sid", sid, "didt", didt, "did", did
        };
        String hostUrl = AccountStore.getInstance().getLdsValue(context, "lds");
        String path = "addr/1.0/query";
        // The block above normally stores a host, so this default-only path runs only if the store
        // returns null here.
        if (hostUrl == null) {
            url = getDefalutUrl(sid);
            LenovoLog.debugTagged(TAG, "hostUrl == null url = " + url);
            return url;
        } else {
            // At most three attempts are made. A null response or a null status line moves on at
            // once. A non-200 status sleeps 1s, 2s and then 3s, including after the final attempt.
            // An HttpUtilException is logged and retried without waiting.
            for (int i = 0; i < 3; i++) {
                try {
                    HttpResponse response = HttpUtil.requestRetryHttp(context, HttpUtil.RequestMethod.GET,
                            hostUrl, path, params, null);
                    if (response == null) {
                        continue;
                    }

                    if (response.getStatusLine() != null) {
                        if (response.getStatusLine().getStatusCode() != 200) {
                            if (i < 3)
                                try {
                                    Thread.sleep(1000 * (i + 1));
                                } catch (InterruptedException ex) {
                                }
                            continue;
                        } else {

                            // A 200 reply ends the loop even when parsing yields nothing, and the
                            // default address is used in that case.
                            url = parseServerUrl(context, response, sid);
                            if (url == null) {
                                url = getDefalutUrl(sid);
                            }
                            LenovoLog.debugTagged(TAG, "for loop url = " + url);
                            return url;
                        }
                    }
                } catch (HttpUtilException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after all three attempts fail.
        url = getDefalutUrl(sid);

        LenovoLog.debugTagged(TAG, "end url = " + url);
        return url;
    }

    /**
     * Reads the whole body and pull-parses it, matching tag names case-insensitively, so the last
     * Address and the last TTL in the document win. Parse errors are logged and swallowed, and a
     * null result falls back to a value stored under the bare sid.
     */
    private static String parseServerUrl(Context context, HttpResponse response, String sid) {
        String url = null;
        String ttl = null;
        try {

            StringReader sr = null;
            XmlPullParserFactory parserfactory = XmlPullParserFactory.newInstance();
            parserfactory.setNamespaceAware(true);
            XmlPullParser parser = parserfactory.newPullParser();
            String sOriginal = EntityUtils.toString(response.getEntity());
            sr = new StringReader(sOriginal);
            parser.setInput(sr);

            int eventType = 0;
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("Address")) {
                            url = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("TTL")) {
                            ttl = parser.nextText();

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            // All three values are cached only together, the time in seconds, so the cache check
            // in queryServerUrl always finds a complete set.
            if (url != null && ttl != null) {
                Time nowtime = new Time();
                nowtime.setToNow();
                AccountStore.getInstance().putLdsValue(context, sid + "url", url);
                AccountStore.getInstance().putLdsValue(context, sid + "ttl", ttl);
                AccountStore.getInstance().putLdsValue(context, sid + "time",
                        String.valueOf(nowtime.toMillis(false) / 1000));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url == null) {
            url = AccountStore.getInstance().getLdsValue(context, sid);
        }
        return url;
    }
    
    /**
     * Returns the first line of files/lds.cfg in the companion package's data directory. It
     * returns null if the package is absent (getApplicationInfo throws and the exception is
     * swallowed), if its signature does not match this app's, if the file is missing or empty, or
     * if reading fails.
     */
    private static String getChangeServerAddress(Context context) {
    	java.io.BufferedReader reader = null;
    	File fi;
    	try {
    		PackageManager pmManager = context.getPackageManager();
    		ApplicationInfo appInfo = pmManager.getApplicationInfo("com.lenovo.ChangeServerAddress",  PackageManager.GET_META_DATA);
    		if (pmManager.checkSignatures(context.getPackageName(), appInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
    			return null;
    		}
    		String path = appInfo.dataDir + "/files/lds.cfg";
    	    fi = new java.io.File(path); 
    	    if(fi.exists() == false) {
    	    	return null;
    	    }
    	    
    	    reader = new java.io.BufferedReader(new java.io.FileReader(fi));
    	    String server_addr = reader.readLine();
    	    if(server_addr != null) {
    	    	
    	    	return server_addr;
    	    }
    	    
    	} catch (Exception iex) {
    	} finally {
    		// The reader is closed on every path, including the early return of the address.
    		if(reader != null) {
    			try {
					
					reader.close();
				} catch (Exception e) {
				}
    		}
    	}
    	return null;
    }

    /**
     * Static members only; no instances are created.
     */
    private ServerInfo() {
    }
}
