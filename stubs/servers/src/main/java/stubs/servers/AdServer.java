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
 * (activation_code_bind.xhtml).
 */
public final class AdServer extends StubHttp {
    private final Map<String, String> adLists = new ConcurrentHashMap<String, String>(); // adwordtype -> body
    private final List<String> shows = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> vcoins = new ConcurrentHashMap<String, String>();
    private volatile int times = 3;
    private int nextCode = 1;

    public AdServer() throws IOException {
        super();
    }

    /** The ads served for an ad type ("1" image ads, "3" rich-text ads): a JSON array. */
    public void setAds(String adwordType, String jsonArray) {
        adLists.put(adwordType, jsonArray);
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
    Reply answer(String method, String path, Map<String, String> p, String body, HttpExchange ex) {
        if (path.equals("mobile_adword.xhtml")) {
            String ads = adLists.get(String.valueOf(p.get("adwordtype")));
            return json(200, "{\"code\":100,\"times\":" + times + ",\"body\":" + (ads == null ? "[]" : ads) + "}");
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
