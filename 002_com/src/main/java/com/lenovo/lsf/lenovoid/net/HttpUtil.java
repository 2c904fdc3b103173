/*
 * Builds and sends HTTP requests through a new Apache HttpClient on every call, then turns the
 * replies into the small result values the account code uses. request is the core: urlencode turns
 * the flat params array into a query or a form body, headers are copied onto the request, and the
 * reply body is buffered before the client is shut down. requestRetryHttp wraps request in several
 * attempts. The handle methods read status codes, USS error codes or JSON codes from a response
 * that has already come back. No state is kept between calls.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the account servers (also behind the pop SDK's HttpUtil2). Params are given as
 * name/value pairs; GET sends them in the query, POST and PUT as a form body.
 */
public class HttpUtil {
    /**
     * Total number of attempts requestRetryHttp makes, counting the first one.
     */
    private static final int RETRY_COUNT = 3;

    public enum RequestMethod {
        GET, POST, PUT
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private HttpUtil() {
    }

    /** "k1=v1&k2=v2", each part URL-encoded; a null value is sent empty. */
    public static String urlencode(String[] params) {
        StringBuilder sb = new StringBuilder();
        // A null params array gives an empty string, so request adds no query for GET and sends an
        // empty body for POST or PUT.
        if (params == null) {
            return "";
        }
        try {
            // Walks the array two at a time, and a trailing name with no value is dropped. For
            // example, {"a","1","b"} gives "a=1", because at i=2 the test 3<3 fails.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // The separator goes only between pairs, never before the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Names and values are form-encoded as UTF-8, so "a b&c" is sent as "a+b%26c".
                sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(params[i + 1] == null ? "" : URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this is not expected. The checked exception is
            // rethrown unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Sends one request and returns the reply whatever its HTTP status. Only a failure to get any
     * reply throws.
     */
    public static HttpResponse request(RequestMethod method, String url, String path,
            String[] params, Map<String, String> headers) throws HttpUtilException {
        // The path is appended as is, so url and path together must carry any slash between them.
        String target = url + path;
        String query = urlencode(params);
        HttpRequestBase request;
        if (method == RequestMethod.GET) {
            if (query.length() > 0) {
                // Joins with "?" or "&" depending on whether the target already has a query. For
                // example, ".../a?x=1" plus "y=2" gives ".../a?x=1&y=2".
                target += (target.indexOf('?') < 0 ? "?" : "&") + query;
            }
            request = new HttpGet(target);
        } else {
            // Every method other than GET takes this branch, and PUT is the only alternative to
            // POST.
            HttpEntityEnclosingRequestBase body = method == RequestMethod.POST ? new HttpPost(target)
                    : new HttpPut(target);
            // The same encoded string becomes the body, sent even when empty, with the form
            // content type.
            StringEntity entity = new StringEntity(query, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            body.setEntity(entity);
            request = body;
        }
        // setHeader replaces any header of the same name already on the request, and a null map
        // adds none.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        // A new client is made for each call. Its connection manager is shut down in finally, so
        // nothing is pooled between requests.
        HttpClient client = HttpClientFactory.createClient();
        try {
            HttpResponse response = client.execute(request);
            // read the body now, so the connection can be shut down here
            if (response.getEntity() != null) {
                // Once the connection is shut down, a caller's later EntityUtils.toString would
                // otherwise read from a closed stream. The buffered copy is also repeatable, so
                // the body can be read more than once.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (Exception e) {
            // Any failure becomes HttpUtilException, including a body that could not be buffered.
            // HTTP error statuses are not failures here and come back as responses.
            throw new HttpUtilException(e);
        } finally {
            // Runs after the return value is built and on failure too, releasing the client's
            // connections.
            client.getConnectionManager().shutdown();
        }
    }

    /** Same as request, tried again up to three times when no response comes. */
    public static HttpResponse requestRetryHttp(Context context, RequestMethod method, String url,
            String path, String[] params, Map<String, String> headers) throws HttpUtilException {
        // Keeps the latest failure so that the third attempt's error is the one callers see.
        HttpUtilException last = null;
        // Each attempt is a full new request. A reply with an error status returns at once and is
        // not retried; only a missing reply is.
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                return request(method, url, path, params, headers);
            } catch (HttpUtilException e) {
                last = e;
            }
        }
        // Reached only after every attempt threw. RETRY_COUNT is above zero, so last is set here.
        throw last;
    }

    /** The USS error code of a failed reply, "USS-0x0200" when it names none. */
    public static String handleErrorRetStr(HttpResponse response) {
        String err = HttpParser.parseError(response);
        // HttpParser.parseError reads the code from the reply, and a null or empty result falls
        // back to the default code.
        return err == null || err.length() == 0 ? "USS-0x0200" : err;
    }

    /** The HTTP status, or -200 when there is no reply. */
    public static int handleStatusCodeRetInt(HttpResponse response) {
        // -200 lets callers tell a missing reply from any real status, while a real status such as
        // 404 passes through unchanged.
        return response == null ? -200 : response.getStatusLine().getStatusCode();
    }

    /**
     * Returns the reply's result code, read as resultCode describes.
     */
    public static String handlempwdResponse(HttpResponse response) {
        return resultCode(response);
    }

    /**
     * Reads its reply the same way as handlempwdResponse.
     */
    public static String handleSendSmsCodeResponse(HttpResponse response) {
        return resultCode(response);
    }

    /** {"1" = certified or "2", reply} */
    public static String[] handleCheckRealAuthResponse(HttpResponse response) {
        // Only status 200 counts as certified, and the body is read either way. Unlike
        // handleStatusCodeRetInt, this needs a non-null response.
        return new String[] {
                response.getStatusLine().getStatusCode() == 200 ? "1" : "2", body(response)
        };
    }

    /** {status, "1" on success, "0", reply} */
    public static String[] handleRegistRealAuthResponse(HttpResponse response) {
        // The third element is always "0". For example, status 403 gives {"403", "0", "0", body}.
        int status = response.getStatusLine().getStatusCode();
        return new String[] {
                String.valueOf(status), status == 200 ? "1" : "0", "0", body(response)
        };
    }

    /** The "code" of a JSON reply, else the Code of an XML error reply; "" when unreadable. */
    private static String resultCode(HttpResponse response) {
        String body = body(response);
        try {
            // optString gives "" when there is no code and turns a numeric code into text, so
            // {"code":200} gives "200".
            return new JSONObject(body).optString("code");
        } catch (Exception e) {
            // A body that is not a JSON object is parsed as an XML error reply instead, and a null
            // result becomes "".
            String err = HttpParser.parseError(new StringReader(body));
            return err == null ? "" : err;
        }
    }

    private static String body(HttpResponse response) {
        try {
            // Reads the whole body as UTF-8 text. With no entity, or on a read failure, the result
            // is "" rather than an exception.
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
