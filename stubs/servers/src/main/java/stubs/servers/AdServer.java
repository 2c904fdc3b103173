/*
 * Serves whatever ad JSON the test set, choosing the rich-text list when the request carries
 * sdkversion. It logs show events as type:id, grants V-coins once per user and ad, and numbers
 * activation codes from one. Unknown paths return null.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad service that 002_com's pop-up SDK (com.lenovo.pop) calls: it serves the
 * ad lists the test gives it (mobile_adword.xhtml), records show events (mobile_adword_one.xhtml)
 * and hands out V-coins (vb_code_bind.xhtml, once per ad and user) and activation codes
 * (activation_code_bind.xhtml); img/* are its pictures.
 */
public final class AdServer extends StubHttp {
    private volatile String imageAds = "[]";
    private volatile String richTextAds = "[]";
    private final List<String> shows = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> vcoins = new ConcurrentHashMap<String, String>();
    private volatile int times = 3;
    private int nextCode = 1;

    public AdServer() throws IOException {
        super();
    }

    /** The image ads (pop-up, splash, quit dialog) served: a JSON array of ad objects. */
    public void setImageAds(String jsonArray) {
        imageAds = jsonArray;
    }

    /** The rich-text ads served (their request is the one that names the SDK version). */
    public void setRichTextAds(String jsonArray) {
        richTextAds = jsonArray;
    }

    /** How many pop-ups a day the server allows. */
    public void setTimes(int times) {
        this.times = times;
    }

    /** The show events received, "type:id". */
    public List<String> shows() {
        return shows;
    }

    @Override
    Reply answer(String method, String path, Map<String, String> p, String body, HttpExchange ex) throws IOException {
        if (path.startsWith("img/")) {
            return new Reply(200, "image/png", png());
        }
        if (path.equals("mobile_adword.xhtml")) {
            String ads = p.containsKey("sdkversion") ? richTextAds : imageAds;
            return json(200, "{\"code\":100,\"times\":" + times + ",\"body\":" + ads + "}");
        }
        if (path.equals("mobile_adword_one.xhtml")) {
            shows.add(p.get("type") + ":" + p.get("noticeWordId"));
            return json(200, "{\"code\":100}");
        }
        if (path.equals("vb_code_bind.xhtml")) {
            String key = p.get("authName") + "/" + p.get("appAdwordId");
            if (vcoins.put(key, "") != null) {
                return json(200, "{\"resultCode\":19}");
            }
            return json(200, "{\"resultCode\":0,\"body\":{\"cashBackAmount\":\"500\"}}");
        }
        if (path.equals("activation_code_bind.xhtml")) {
            return json(200, "{\"resultCode\":0,\"body\":{\"activecode\":\"CODE-" + p.get("appAdwordId") + "-"
                    + (nextCode++) + "\"}}");
        }
        return null;
    }
}
